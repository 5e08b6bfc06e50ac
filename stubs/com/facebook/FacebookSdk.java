// Stand-in for the Facebook SDK's FacebookSdk: reports the app id from the manifest meta-data, as the real SDK reads it.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;

public class FacebookSdk {
    public static String getApplicationId() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Object id = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.get("com.facebook.sdk.ApplicationId");
            return id == null ? null : id.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
