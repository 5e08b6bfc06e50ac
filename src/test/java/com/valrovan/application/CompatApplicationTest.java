/*
 * Checks that CompatApplication creates the delegate applications named in meta-data and passes
 * each lifecycle call to them in order: game, then official, then each assist class in list order.
 * Every delegate is a Probe that appends to the shared CALLS list. The first Probe call after the
 * SDK's application object changes also records "sdk.onCreate", which shows where the SDK's own
 * start falls among the delegates. CALLS and seenSdk are static because the delegates are created
 * from class names, out of the test's reach.
 */
package com.valrovan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.SdkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CompatApplication creates the delegates named in meta-data and forwards each lifecycle call in order. */
@RunWith(RobolectricTestRunner.class)
public class CompatApplicationTest {
    /**
     * Each call in the order it arrived, for example "Game.attach".
     */
    static final List<String> CALLS = new ArrayList<>();
    /**
     * The SDK application seen last; any other object marks that the SDK has made a new one.
     */
    static Application seenSdk;

    /** A test-only delegate: records each call, and notes when the SDK's own application has run its onCreate. */
    public static class Probe extends Application {
        void log(String event) {
            // The comparison is by identity, so a new SDK application is logged once, just before
            // the Probe call that first notices it.
            if (SPGameSdk.GAME_SDK.getApplication() != seenSdk) {
                seenSdk = SPGameSdk.GAME_SDK.getApplication();
                CALLS.add("sdk.onCreate");
            }
            // getClass() gives the runtime subclass, so entries read "Game.onCreate",
            // "AssistA.onCreate" and so on.
            CALLS.add(getClass().getSimpleName() + "." + event);
        }

        @Override protected void attachBaseContext(Context base) { super.attachBaseContext(base); log("attach"); }
        @Override public void onCreate() { log("onCreate"); }
        @Override public void onLowMemory() { log("onLowMemory"); }
        @Override public void onConfigurationChanged(Configuration c) { log("onConfigurationChanged"); }
        @Override public void onTerminate() { log("onTerminate"); }
    }

    /**
     * These empty subclasses exist only to give each delegate its own name in CALLS.
     */
    public static class Game extends Probe {}
    public static class Official extends Probe {}
    public static class AssistA extends Probe {}
    public static class AssistB extends Probe {}

    @Test
    public void delegatesAreCreatedAndCalledInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        // Android created the manifest's application, and it ran the SDK's own one (LN_SDK_APPLICATION).
        assertSame(SdkApplication.class, SPGameSdk.GAME_SDK.getApplication().getClass());

        // The names are written into Robolectric's live package info, so the CompatApplication
        // built below reads them.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        String prefix = getClass().getName() + "$";
        meta.putString("LN_GAME_APPLICATION", prefix + "Game");
        meta.putString("LN_OFFICIAL_APPLICATION", prefix + "Official");
        // Two class names share one value, separated by a comma and a space; both must be created,
        // AssistA first.
        meta.putString("LN_ASSIST_APPLICATION", prefix + "AssistA, " + prefix + "AssistB");
        // Sets the baseline to the SDK application made at app start, so only an application
        // created by the new CompatApplication is counted.
        seenSdk = SPGameSdk.GAME_SDK.getApplication();

        // A second CompatApplication is driven by hand; its protected attachBaseContext can be
        // called because the test sits in the same package.
        CompatApplication compat = new CompatApplication();
        compat.attachBaseContext(app.getBaseContext());
        compat.onCreate();
        compat.onLowMemory();
        compat.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        compat.onTerminate();

        List<String> expected = new ArrayList<>();
        // For onCreate the expected run is Game.onCreate, sdk.onCreate, Official.onCreate,
        // AssistA.onCreate, AssistB.onCreate. The SDK application must therefore start after the
        // game delegate's onCreate and before the others'.
        for (String event : Arrays.asList("attach", "onCreate", "onLowMemory", "onConfigurationChanged", "onTerminate")) {
            expected.add("Game." + event);
            if (event.equals("onCreate")) expected.add("sdk.onCreate");
            expected.addAll(Arrays.asList("Official." + event, "AssistA." + event, "AssistB." + event));
        }
        assertEquals(expected, CALLS);
        // The SDK application made by the delegates must be attached to the app's own base
        // context.
        assertSame(app.getBaseContext(), seenSdk.getBaseContext());
    }
}
