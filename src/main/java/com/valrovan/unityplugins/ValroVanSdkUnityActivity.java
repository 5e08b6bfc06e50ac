/*
 * Relays each lifecycle and system callback to the channel after the Unity player has handled it.
 * onCreate must call the bridge first, because every later hook reads ValroVanSdkBridge.platform,
 * which the bridge sets there. onDestroy tells the channel before it releases FusionSdkContext.
 */
package com.valrovan.unityplugins;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.valrovan.sdk.common.FusionSdkContext;

/**
 * The game's Unity activity: starts the fusion layer and forwards its lifecycle to the channel.
 */
public class ValroVanSdkUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate and come before any other hook, since it sets the platform
        // they all use.
        ValroVanSdkBridge.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In each callback, the channel hook runs after the Unity player's own handling.
        ValroVanSdkBridge.platform.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ValroVanSdkBridge.platform.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValroVanSdkBridge.platform.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValroVanSdkBridge.platform.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ValroVanSdkBridge.platform.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ValroVanSdkBridge.platform.onDestroy(this);
        // The channel's cleanup runs before FusionSdkContext is released for this activity.
        FusionSdkContext.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the channel, whatever its request code.
        ValroVanSdkBridge.platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ValroVanSdkBridge.platform.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ValroVanSdkBridge.platform.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ValroVanSdkBridge.platform.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded unfiltered as well, with the same arrays.
        ValroVanSdkBridge.platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
