/*
 * Reports the display size in pixels as one string.
 */
package app.sdk.presenter.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /** Width and height in pixels, e.g. "1080*2340". */
    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, so the text follows orientation: the same screen in landscape gives
        // "2340*1080".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
