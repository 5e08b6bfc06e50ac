/*
 * Text view that applies the font held by the SDK singleton when it is inflated from a layout.
 */
package com.zaldenia.sdk.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zaldenia.sdk.SPGameSdk;

/** A text view in the SDK font. */
public class PingFangTextView extends AppCompatTextView {

    public PingFangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(SPGameSdk.GAME_SDK.getFont());
    }
}
