/*
 * Holds one shared OkHttpClient in a single-instance enum and builds typed Retrofit interfaces on
 * top of it.
 */
package com.zaldenia.sdk.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit interfaces of the SDK server: JSON bodies, answers as rx Observables.
 */
public enum HttpClientTools {

    HTTP_CLIENT_TOOLS;

    /**
     * Every interface built here shares this client, so the 15-second connect, read and write
     * limits apply to all SDK requests.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Each call builds a fresh Retrofit over the shared client, using HttpConfig's Gson, which
     * writes null fields; Retrofit rejects a baseUrl that does not end in "/".
     */
    public <T> T createJsonApi(String baseUrl, Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(HttpConfig.HttpConfig.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(api);
    }
}
