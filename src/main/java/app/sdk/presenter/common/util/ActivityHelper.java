/*
 * Clipboard and status-bar helpers that act on the Context or Activity they are given.
 */
package app.sdk.presenter.common.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

public class ActivityHelper {

    public static void setClipboardText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole primary clip with a single plain-text item labelled "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The clipboard's first item as text, or "" when it is empty. */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns a URI or intent item into text, so a non-text first item still
        // yields a string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void setStatusBar(int color, Activity activity) {
        // The translucent flag is cleared and the bar-background flag added because
        // setStatusBarColor has no visible effect without both.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
