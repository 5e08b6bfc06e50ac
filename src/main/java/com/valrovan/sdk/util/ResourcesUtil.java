/*
 * Static holder of the application context, used to look up resource ids by name. init must run
 * before get, which returns null until then.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesUtil {

    private static ResourcesUtil instance;
    private final Context context;

    private ResourcesUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the activity, so the static field does not
        // hold on to an activity.
        instance = new ResourcesUtil(context.getApplicationContext());
    }

    public static ResourcesUtil get() {
        return instance;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public int getDrawable(String name) {
        return getId(name, "drawable");
    }

    public int getString(String name) {
        return getId(name, "string");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app's package.
     */
    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
