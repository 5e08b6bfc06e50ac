package app.sdk.presenter.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.zaldenia.sdk.R;

/** Tells the player that there is no network. */
public class NetworkDialog extends AlertDialog {

    public NetworkDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.sp_network_dialog_message));
    }
}
