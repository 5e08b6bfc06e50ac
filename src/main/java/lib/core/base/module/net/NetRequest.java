/*
 * One-shot AsyncTask that fetches a URL as text. doInBackground builds and runs the request on a
 * background thread, and onPostExecute hands the body, or null, to the callback on the main
 * thread. All instances share one OkHttpClient.
 */
package lib.core.base.module.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import app.sdk.presenter.common.util.LogUtil;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches a URL as text off the main thread: a GET, or a form POST when params are given. */
@SuppressWarnings("deprecation")
public class NetRequest extends AsyncTask<Void, Void, String> {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Map<String, String> params;
    private final StringCallback callback;

    public NetRequest(String url, Map<String, String> params, StringCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            Request.Builder request = new Request.Builder().url(url);
            // Any non-null map, even an empty one, makes the request a POST; null keeps it a GET.
            if (params != null) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                request.post(form.build());
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                // A non-2xx status gives null, as does an IOException or the
                // IllegalArgumentException that a malformed URL raises.
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.logError("NetRequest " + url + " " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        callback.onResponse(text);
    }
}
