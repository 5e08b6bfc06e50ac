package app.sdk.presenter.common.util;

import android.app.Activity;

/**
 * Closes the SDK's screens when their flow is done (login, binding, notices, back).
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
