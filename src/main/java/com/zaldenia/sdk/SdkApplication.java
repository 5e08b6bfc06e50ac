package com.zaldenia.sdk;

import android.app.Application;

import com.zaldenia.sdk.common.manager.ConfigManager;

/**
 * The SDK's own application, named in the manifest's LN_SDK_APPLICATION meta-data and created by
 * CompatApplication: reads the SDK settings and hands the application to the SDK.
 */
public class SdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigManager.CONFIG_MANAGER.readConfig(this);
        SPGameSdk.GAME_SDK.setApplication(this);
    }
}
