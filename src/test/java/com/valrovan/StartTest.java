/*
 * Checks the app start end to end: the launcher intent from the manifest names CommonActivity, and
 * the SDK's own application already exists. Once the activity has been set up, Unity's first call,
 * valrovanInit, must answer Unity with onInitSuccess, and the SDK must hold this very activity.
 */
package com.valrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.valrovan.application.CompatApplication;
import com.valrovan.common.CommonActivity;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.SPGameSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Servers;

/** The start: Android creates the app from the manifest and launches the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Servers servers = new Servers();

    @Test
    public void launcherStartsAndUnitysFirstCallReachesTheSdk() {
        // The cast succeeds only while the manifest names CompatApplication as the application
        // class.
        CompatApplication app = (CompatApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CommonActivity.class.getName(), launch.getComponent().getClassName());
        // The SDK's own application, named in the manifest's meta-data, has run.
        assertNotNull(SPGameSdk.GAME_SDK.getApplication());

        // setup() drives the activity through create, start and resume before the init call, so
        // the SDK's activity field can then be compared with it.
        Activity game = Robolectric.buildActivity(CommonActivity.class, launch).setup().get();
        ValroVanSdkBridge.valrovanInit();
        assertNotNull(Servers.unity("onInitSuccess"));
        assertSame(game, SPGameSdk.GAME_SDK.activity);
    }
}
