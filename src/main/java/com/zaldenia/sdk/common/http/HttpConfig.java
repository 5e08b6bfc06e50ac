package com.zaldenia.sdk.common.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zaldenia.sdk.common.manager.ConfigManager;

/**
 * The SDK server's address, from the SDK settings, and the Gson that reads and writes its JSON.
 */
public enum HttpConfig {

    HttpConfig;

    // Null values are written, as the request's sign counts them ("key=null").
    public final Gson gson = new GsonBuilder().serializeNulls().create();

    public Gson getGson() {
        return gson;
    }

    public String getApiServerUrl() {
        return ConfigManager.CONFIG_MANAGER.getSdkParam().getApiServer();
    }

    /** Log files go to the same server. */
    public String getUploadFileUrl() {
        return getApiServerUrl();
    }
}
