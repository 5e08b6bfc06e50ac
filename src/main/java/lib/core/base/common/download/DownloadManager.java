/*
 * Downloads a URL into the app's external files folder with OkHttp. download names the target file
 * after the URL, calls onStart on the caller's thread, then enqueues the call. save streams the
 * response to disk and reports progress in whole percentages, and onDownloadSuccess follows. Every
 * callback after onStart runs on OkHttp's worker thread. Failures are only logged, since the
 * callback has no failure method.
 */
package lib.core.base.common.download;

import android.net.Uri;

import com.zaldenia.sdk.SPGameSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.sdk.presenter.common.util.LogUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads one file at a time over HTTP, reporting progress in percent on a worker thread. */
public class DownloadManager {

    public interface DownloadCallback {
        void onStart();

        void onDownloadSuccess(File file);

        void onDownloading(int progress);
    }

    /**
     * There is one shared instance with a single call field, so a second download replaces the
     * call that cancel can reach.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();
    private Call call;

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Saves the file under the app's external files folder of the given type, named as in the URL. */
    public void download(String url, String type, DownloadCallback callback) {
        File file = new File(SPGameSdk.GAME_SDK.getApplication().getExternalFilesDir(type), Uri.parse(url).getLastPathSegment());
        call = client.newCall(new Request.Builder().url(url).build());
        callback.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.logError("download failed " + url + " " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is closed on every exit, including an unsuccessful status, in which
                // case no file is written.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        LogUtil.logError("download failed " + url + " " + response.code());
                        return;
                    }
                    save(body, file, callback);
                    callback.onDownloadSuccess(file);
                } catch (IOException e) {
                    // A failed or cancelled read leaves a partial file, which is removed here; a
                    // cancel during the read surfaces as an IOException.
                    file.delete();
                    LogUtil.logError("download failed " + url + " " + e);
                }
            }
        });
    }

    private static void save(ResponseBody body, File file, DownloadCallback callback) throws IOException {
        long total = body.contentLength();
        long done = 0;
        int percent = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is reported only when the whole percentage changes, and never when the
                // length is unknown or zero. percent starts at -1, so 0% is reported too. Example:
                // with a total of 200000, the first 8192 bytes give 819200/200000 = 4, so
                // onDownloading(4).
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    callback.onDownloading(percent);
                }
            }
        }
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
