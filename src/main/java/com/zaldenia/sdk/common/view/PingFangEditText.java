/*
 * Edit text that applies the font held by the SDK singleton when it is inflated from a layout.
 */
package com.zaldenia.sdk.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.zaldenia.sdk.SPGameSdk;

/** An edit text in the SDK font. */
public class PingFangEditText extends AppCompatEditText {

    public PingFangEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(SPGameSdk.GAME_SDK.getFont());
    }
}
