/*
 * Uploads files to a server as multipart form posts. One path uses Retrofit on a shared proxy-free
 * OkHttp client; the other makes a raw OkHttp call on a shared client with ten-second timeouts.
 * Both paths parse the response JSON and delete the local file when its "code" is 200.
 * uploadLogFile also reports to the UploadCallback set through setCallback. uploadFileInBackground
 * reports nothing and also deletes the file when the network call fails. The two clients are
 * static and created lazily, so all instances share them.
 */
package app.network;

import android.text.TextUtils;
import android.util.Log;

import app.sdk.presenter.common.util.FileUtil;
import app.sdk.presenter.common.util.LogUtil;

import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * http上传
 */

public class HttpUploader {

    public static final boolean DEBUG_ENABLED = false;

    /**
     * These timeouts are in seconds and apply only to timeoutClient.
     */
    public static final int CONNECT_TIMEOUT = 10;

    public static final int READ_TIMEOUT = 10;

    public static final int WRITE_TIMEOUT = 10;

    /**
     * May be null; every report checks it before calling.
     */
    public UploadCallback callback;

    /**
     * Bypasses any system proxy and does not retry failed connections, keeping OkHttp's default
     * timeouts. It is built on first use and then shared.
     */
    public static OkHttpClient getProxyFreeClient() {
        if (proxyFreeClient == null) {
            proxyFreeClient = new OkHttpClient.Builder()
                    .proxy(Proxy.NO_PROXY)
                    .retryOnConnectionFailure(false)
                    .build();
        }
        return proxyFreeClient;
    }

    public void uploadLogFile(final String path, String rootUrl, Map<String, String> parameters) {

        MediaType JSON = MediaType.parse("multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

        String boundary = "011000010111000001101001";


        String strContent = "-----" + boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"file\"; filename=\"[object Object]\"" + "\r\n" +
                "Content-Type: false" + "\r\n\r\n\r\n" +
                "-----" + boundary + "\r\n" +
                "Content-Disposition: form-data; name=\"" + rootUrl + "\"" + "\r\n\r\n" +
                "zhangsanTest" + "\r\n" +
                "-----" + boundary + "--";
        RequestBody requestBody = RequestBody.create(JSON, strContent);


        File file = new File(path);
        final MediaType MEDIA_TYPE_APK = MediaType.parse("application/x-www-form-urlencoded");
        // The file is read when the request is written, so it must still exist at the path until
        // the upload runs.
        RequestBody profile_photo = RequestBody.create(MEDIA_TYPE_APK, file);


        MultipartBody.Builder mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Null parameters add no text parts. Otherwise each entry becomes its own text field next
        // to the file.
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                mBuilder.addFormDataPart(key, parameters.get(key));
            }
        }

        // The file travels as the "log" part under its own file name.
        mBuilder.addFormDataPart("log", file.getName(), profile_photo);

        mBuilder.build();


        // Retrofit is rebuilt on every call, with its base URL taken from HttpConfig and the
        // proxy-free client.
        Retrofit mRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(HttpConfig.HttpConfig.getUploadFileUrl())
                .client(getProxyFreeClient())
                .build();
        UploadApi mUploadApi = mRetrofit.create(UploadApi.class);
        // The body sent is a fresh build of the same builder, so it holds the text parameters and
        // the "log" file part.
        Call<ResponseBody> mPostResult = mUploadApi.upload(mBuilder.build(), null);

        mPostResult.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // A non-2xx response has a null body, which throws here and is reported as a
                    // failure. An empty body fires neither callback.
                    String json = response.body().string();
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);


                        LogUtil.log("jsonObject" + jsonObject);
                        LogUtil.log("jsonObject" + path);
                        // A missing or non-integer "code" throws and lands in the failure branch
                        // below.
                        int code = jsonObject.getInt("code");
                        if (code == 200) {

                            // The file is deleted only on code 200, before the success callback
                            // runs. That callback receives the code as text, "200", not a URL.
                            FileUtil.delete(path);

                            if (callback != null) {
                                callback.onUploadSuccess(code + "");
                            }

                        } else {
                            if (callback != null) {
                                callback.onUploadFailed();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onUploadFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure the local file stays in place.
                Log.e("UPLOAD", "onResponse: " + t);
                if (callback != null) {
                    callback.onUploadFailed();
                }
            }
        });

    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public static OkHttpClient proxyFreeClient;

    public static OkHttpClient timeoutClient;

    /**
     * The lock covers only creating and starting the thread, so several uploads can run at once.
     * The thread only builds and enqueues the request; OkHttp's dispatcher runs the call and
     * delivers the callbacks.
     */
    public void uploadFileInBackground(String url, final File file){
        synchronized (HttpUploader.this) {
            //多线程处理
            Thread uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart("log", file.getName(), body);

                    MultipartBody multipartBody = builder.build();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(multipartBody)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("appId", ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID())
                            .addHeader("gameId", ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId())
                            .addHeader("sdkVersion", ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName())
                            .build();
                    //添加post请求
                    getTimeoutClient().newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            // A network failure deletes the file too, so this path never retries.
                            FileUtil.delete(file.getPath());//失败也删除
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            try {

                                String json = response.body().string();
                                if (!TextUtils.isEmpty(json)) {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int code = jsonObject.getInt("code");
                                    if (code == 200) {

                                        // A non-200 code, an empty body or unparseable JSON all
                                        // leave the file on disk.
                                        FileUtil.delete(file.getPath());

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            uploadThread.start();
        }
    }

    public void release() {

    }

    /**
     * Each phase times out after 10 seconds and failed connections are not retried. The client is
     * built once and shared by every background upload.
     */
    public static OkHttpClient getTimeoutClient() {
        if (timeoutClient == null) {

            timeoutClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return timeoutClient;
    }

    public interface UploadCallback {
        /**
         * In uploadLogFile this receives the server's response code as text, such as "200".
         */
        void onUploadSuccess(String fileUrl);

        void onUploadFailed();
    }

    public boolean busy = false;


}
