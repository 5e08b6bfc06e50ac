// Stand-in for Firebase Analytics (Google's analytics service): logs and keeps the events it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    /** Every logged event: its name and parameters. */
    public static final List<Pair<String, Bundle>> EVENTS = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.d("FirebaseAnalytics", "userId " + id);
    }

    public void logEvent(String name, Bundle params) {
        EVENTS.add(Pair.create(name, params));
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }
}
