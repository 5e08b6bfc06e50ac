/*
 * Reads class names from the manifest's application meta-data, creates one instance each for the
 * game, sdk and official slots plus any number of comma-separated assist classes, and replays this
 * host's lifecycle callbacks onto each of them. attachBaseContext fills every delegate field
 * through setReferApplication before it forwards, so each later callback reaches the same set of
 * instances. Forwarding always runs in the fixed order game, sdk, official, then the assist apps
 * in list order, and each delegate gets a callback only after this class has run its own super
 * call.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.valrovan.fix.LnPatch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompatApplication extends Application {

    private static final String TAG = "ln-CompatApplication";

    /**
     * Meta-data keys; each value is a fully qualified class name, and the assist key holds a
     * comma-separated list of them.
     */
    private static final String META_GAMEAPP = "LN_GAME_APPLICATION";
    private static final String META_SDKAPP = "LN_SDK_APPLICATION";
    private static final String META_OFFICIALAPP = "LN_OFFICIAL_APPLICATION";
    private static final String META_ASSISTAPP = "LN_ASSIST_APPLICATION";

    /**
     * Each stays null when its key is absent or its class cannot be loaded, cast or instantiated;
     * the fields are only assigned in setReferApplication.
     */
    private Application gameApp = null;
    private Application sdkApp = null;
    private Application officialApp = null;
    /**
     * Assist delegates in manifest order; a name that fails to load is skipped, so the list can be
     * shorter than the configured list.
     */
    private List<Application> assistApps = new ArrayList<Application>();

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first: getPackageManager and getPackageName in setReferApplication need
        // the base context to be attached.
        super.attachBaseContext(base);
        // Runs before any delegate class is loaded by name in setReferApplication.
        LnPatch.install(this);
        //设置reference application
        setReferApplication();

        //将attachBaseContext事件转发
        if(gameApp != null) {
            invokeAttachBaseContext(gameApp, base);
        }
        if(sdkApp != null) {
            invokeAttachBaseContext(sdkApp, base);
        }
        if(officialApp != null) {
            invokeAttachBaseContext(officialApp, base);
        }
        for(Application assistApp : assistApps) {
            invokeAttachBaseContext(assistApp, base);
        }
    }

    @Override
    public void onCreate() {
        // The host's own onCreate and the optional LeakCanary install both finish before any
        // delegate's onCreate runs.
        super.onCreate();

        //安装LeakCanary
        installLeakCanary();

        //将onCreate事件转发
        if(gameApp != null) {
            invokeOnCreate(gameApp);
        }
        if(sdkApp != null) {
            invokeOnCreate(sdkApp);
        }
        if(officialApp != null) {
            invokeOnCreate(officialApp);
        }
        for(Application assistApp : assistApps) {
            invokeOnCreate(assistApp);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        //将onTerminate事件转发
        if(gameApp != null) {
            invokeOnTerminate(gameApp);
        }
        if(sdkApp != null) {
            invokeOnTerminate(sdkApp);
        }
        if(officialApp != null) {
            invokeOnTerminate(officialApp);
        }
        for(Application assistApp : assistApps) {
            invokeOnTerminate(assistApp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //将onConfigurationChanged事件转发
        if(gameApp != null) {
            invokeOnConfigurationChanged(gameApp, newConfig);
        }
        if(sdkApp != null) {
            invokeOnConfigurationChanged(sdkApp, newConfig);
        }
        if(officialApp != null) {
            invokeOnConfigurationChanged(officialApp, newConfig);
        }
        for(Application assistApp : assistApps) {
            invokeOnConfigurationChanged(assistApp, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        //将onLowMemory事件转发
        if(gameApp != null) {
            invokeOnLowMemory(gameApp);
        }
        if(sdkApp != null) {
            invokeOnLowMemory(sdkApp);
        }
        if(officialApp != null) {
            invokeOnLowMemory(officialApp);
        }
        for(Application assistApp : assistApps) {
            invokeOnLowMemory(assistApp);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // Returns a new Theme copied from the base theme, so a caller can change the returned
        // theme without touching the instance super.getTheme() holds.
        Resources.Theme theme = getResources().newTheme();
        theme.setTo(super.getTheme());
        return theme;
    }

    private void setReferApplication() {
        try {
            // GET_META_DATA is required for appInfo.metaData to be filled; without it the bundle
            // comes back null and no delegate is created.
            final ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = appInfo.metaData;
            // With no meta-data every slot stays null and the assist list stays empty, so the
            // callbacks only run on the host; no summary is logged.
            if(metaData == null) {
                Log.i(TAG, "No meta data");
                return;
            }
            //[game]
            if(metaData.containsKey(META_GAMEAPP)) {
                try {
                    // newInstance needs an accessible no-arg constructor; a missing class, a
                    // constructor failure, or a class that is not an Application
                    // (ClassCastException) is only printed and leaves the field null.
                    gameApp = (Application) Class.forName(metaData.getString(META_GAMEAPP)).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //[sdk]
            if(metaData.containsKey(META_SDKAPP)) {
                try {
                    sdkApp = (Application) Class.forName(metaData.getString(META_SDKAPP)).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //[official]
            if(metaData.containsKey(META_OFFICIALAPP)) {
                try {
                    officialApp = (Application) Class.forName(metaData.getString(META_OFFICIALAPP)).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //[assist]
            if(metaData.containsKey(META_ASSISTAPP)) {
                final String assistStr = metaData.getString(META_ASSISTAPP);
                // Example: "a.One, b.Two" splits into "a.One" and " b.Two", and trim removes the
                // space; an empty piece from ",," makes forName fail, which is caught and skipped.
                final String[] assitAppsArray = assistStr.split(",");
                for(String assitApp : assitAppsArray) {
                    try{
                        final Class<?> clazz = Class.forName(assitApp.trim());
                        assistApps.add((Application) clazz.newInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Builds a one-line log summary using simple class names, or the text "null" for an
            // empty slot.
            final JSONObject appsInfo = new JSONObject();
            appsInfo.put("gameApp", (gameApp == null ? "null" : gameApp.getClass().getSimpleName()) );
            appsInfo.put("sdkApp", (sdkApp == null ? "null" : sdkApp.getClass().getSimpleName()) );
            appsInfo.put("officialApp", (officialApp == null ? "null" : officialApp.getClass().getSimpleName()) );
            final StringBuffer assistBuffer = new StringBuffer();
            for(Application assitApp : assistApps) {
                assistBuffer.append(",").append(assitApp.getClass().getSimpleName());
            }
            // Each name was prefixed with a comma, so substring(1) drops the first one: [A, B]
            // gives ",A,B" and then "A,B"; an empty list gives "".
            appsInfo.put("assistApps", (assistBuffer.length() == 0 ? "" : assistBuffer.substring(1)));
            Log.i(TAG, "Application=" + appsInfo.toString());
        } catch (Exception e) {
            // A package lookup or JSON failure here keeps whichever delegates were already
            // assigned before it.
            e.printStackTrace();
        }
    }

    private void invokeAttachBaseContext(Application app, Context base) {
        // Looked up on ContextWrapper, where the method is declared, because getDeclaredMethod
        // does not search superclasses; invoke still dispatches virtually, so a delegate that
        // overrides attachBaseContext runs its own version.
        final Class<?> attachClass = ContextWrapper.class;
        try {
            final Method attachMethod = attachClass.getDeclaredMethod("attachBaseContext", Context.class);
            // attachBaseContext is protected, so access must be opened before invoke.
            attachMethod.setAccessible(true);
            attachMethod.invoke(app, base);
        } catch (Exception e) {
            // A failure is printed and skipped, which leaves that delegate without a base context.
            e.printStackTrace();
        }
    }

    /**
     * The remaining forwarders call the public callbacks directly, with no reflection.
     */
    private void invokeOnCreate(Application app) {
        app.onCreate();
    }

    private void invokeOnTerminate(Application app) {
        app.onTerminate();
    }

    private void invokeOnConfigurationChanged(Application app, Configuration config) {
        app.onConfigurationChanged(config);
    }

    private void invokeOnLowMemory(Application app) {
        app.onLowMemory();
    }

    private void installLeakCanary() {
        try {
            // Resolved by name, so the library need not be on the classpath;
            // ClassNotFoundException just skips the install.
            Class<?> leakCanaryClazz = Class.forName("com.squareup.leakcanary.LeakCanary");
            if(leakCanaryClazz != null) {
                try{
                    final Method installMethod = leakCanaryClazz.getDeclaredMethod("install", Application.class);
                    // install is static, so the receiver passed to invoke is null; other failures,
                    // such as a missing install(Application) method, are printed, not thrown.
                    installMethod.invoke(null, this);
                    Log.i(TAG, "LeakCanary installed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            //Ignore...
        }
    }
}
