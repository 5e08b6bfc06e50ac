package com.zaldenia.sdk.bean;

import android.os.Bundle;

/**
 * The SDK settings from the manifest's meta-data: app id, game id, app key (signs and encrypts
 * the requests), API server URL, channel and SDK version.
 */
public class SdkParam {

    public String mAppID;
    public String gameId;
    public String appKey;
    public String apiServer;
    public String mChanneName;
    public String versionName;

    public static SdkParam parseMetaData(Bundle metaData) {
        SdkParam sdkParam = new SdkParam();
        sdkParam.mAppID = value(metaData, "SDK_APP_ID");
        sdkParam.gameId = value(metaData, "SDK_GAME_ID");
        sdkParam.appKey = value(metaData, "SDK_APP_KEY");
        sdkParam.apiServer = value(metaData, "SDK_API_SERVER");
        sdkParam.mChanneName = value(metaData, "SDK_CHANNEL_NAME");
        sdkParam.versionName = value(metaData, "SDK_VERSION_NAME");
        return sdkParam;
    }

    /** Numeric meta-data values come as numbers; all settings are kept as text. */
    private static String value(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? "" : value.toString();
    }

    public String getmAppID() {
        return mAppID;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getmChanneName() {
        return mChanneName;
    }

    public String getVersionName() {
        return versionName;
    }
}
