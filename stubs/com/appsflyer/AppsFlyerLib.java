// Stand-in for the AppsFlyer attribution SDK: no attribution service; it logs and keeps the events it is given.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /** Every logged event: its name and values. */
    public static final List<Pair<String, Map<String, Object>>> EVENTS = Collections.synchronizedList(new ArrayList<Pair<String, Map<String, Object>>>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void setAdditionalData(Map<String, Object> customData) {
        Log.d("AppsFlyer", "additionalData " + customData);
    }

    public void setAndroidIdData(String androidId) {
        Log.d("AppsFlyer", "androidId " + androidId);
    }

    public void setCustomerUserId(String id) {
        Log.d("AppsFlyer", "customerUserId " + id);
    }

    public void setDebugLog(boolean debug) {
        Log.d("AppsFlyer", "debugLog " + debug);
    }

    /**
     * Ignores the listener, so no conversion or attribution callback ever runs; the real SDK
     * reports attribution through it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d("AppsFlyer", "init " + devKey);
        return this;
    }

    public void start(Context context, String devKey) {
        Log.d("AppsFlyer", "start " + devKey);
    }

    public void logSession(Context context) {
        Log.d("AppsFlyer", "logSession");
    }

    /**
     * Keeps the event in EVENTS for tests instead of sending it to AppsFlyer's servers as the real
     * SDK does.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        EVENTS.add(Pair.create(eventName, eventValues));
        Log.d("AppsFlyer", "logEvent " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.d("AppsFlyer", "uninstallToken " + token);
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
