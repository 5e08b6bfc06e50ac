/*
 * Writes debug and error lines to logcat under one shared tag.
 */
package app.sdk.presenter.common.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    private static final String TAG = "SPGameSdk";

    public static void log(Object... messages) {
        // Joins the messages with single spaces, so log("code", 3) writes "code 3".
        Log.d(TAG, TextUtils.join(" ", messages));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
