package app.sdk.presenter.common.util;

import android.app.Activity;
import android.util.TypedValue;

import com.zaldenia.sdk.SPGameSdk;

public class ActivityUtil {

    /** The account's user id, which the account center copies for support requests. */
    public static String getCopyText(Activity activity) {
        return SPGameSdk.GAME_SDK.getTokenLogic().getUuid(activity);
    }

    /** The theme's colorPrimaryDark. */
    public static int getStatusBarColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true);
        return value.data;
    }
}
