/*
 * Methods the host activity calls from its own matching callbacks; onResume and onRestart also
 * pass a Context, and onConfigurationChanged passes the activity itself.
 */
package com.zaldenia.sdk.model.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The host activity's lifecycle, forwarded to the SDK. */
public interface LifeCycle {
    void onStart();

    void onResume(Context context);

    void onPause();

    void onRestart(Context context);

    void onStop();

    void onConfigurationChanged(Activity activity);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
