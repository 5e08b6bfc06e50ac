/*
 * DialogFragment that shows the sp_dialog_loading layout without a title and makes its window
 * background transparent each time it starts.
 */
package app.sdk.presenter.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.R;

/** A spinner shown while a request runs; not cancelable unless the caller says so. */
public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {
        // Set in the constructor so the style is in place before the fragment creates its dialog.
        setStyle(STYLE_NO_TITLE, 0);
        // Back presses and outside touches do nothing until setCancelable(true) is called.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sp_dialog_loading, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent background removes the default dialog frame, leaving only the inflated
        // layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
