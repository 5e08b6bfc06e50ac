// Stand-in for AppsFlyer's AppsFlyerProperties: the install referrer kept on the device, if any.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerProperties {
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public String getReferrer(Context context) {
        return context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getString("referrer", null);
    }
}
