/*
 * Static helpers that build explicit or view intents and start them. The helpers add the new-task
 * flag when the caller is not an Activity.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Opens the SDK's screens; extras go under "bundle" or {@link #strType}. */
public class IntentTool {

    /**
     * Both setStringIntent overloads use this key, so the receiver must read it with the matching
     * getter (getStringExtra or getIntExtra).
     */
    public static final String strType = "type";

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static void setIntent(Context context, Class<?> target) {
        start(context, new Intent(context, target));
    }

    public static void setBundleIntent(Context context, Class<?> target, Bundle bundle) {
        start(context, new Intent(context, target).putExtra("bundle", bundle));
    }

    public static void setStringIntent(Context context, Class<?> target, String value) {
        start(context, new Intent(context, target).putExtra(strType, value));
    }

    public static void setStringIntent(Context context, Class<?> target, int value) {
        // Same key as the String overload; the value is stored as an int extra.
        start(context, new Intent(context, target).putExtra(strType, value));
    }

    /** Opens the link in Google Play, or in any app that takes it where Play is missing. */
    public static void doGooglePlayStoreUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(PLAY_STORE_PACKAGE);
        // With no activity resolving inside the Play Store package, clearing the package lets the
        // system choose any app that can view the link.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
