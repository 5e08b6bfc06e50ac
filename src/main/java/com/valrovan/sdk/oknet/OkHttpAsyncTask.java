/*
 * Runs one signed POST off the main thread and reports the outcome to an IResponse on the main
 * thread. onPreExecute shows a progress dialog, but only for an Activity context, and then calls
 * onStart. doInBackground builds, executes and parses the request, and returns either the parsed R
 * or a ValroVanFusionException instead of throwing. onPostExecute or onCancelled then dismisses
 * the dialog and calls onComplete or onError, and shows the error message in a toast when
 * isShowError is set.
 */
package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpAsyncTask<P, R> extends AsyncTask<P, Void, Object> {

    /**
     * One client shared by every task. Connecting and reading each time out after 15 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    private final IResponse<R> response;
    private final Class<R> clazz;
    private final Context context;
    private final boolean isShowError;
    /**
     * Must be set before execute, because onPreExecute reads it when it creates the dialog.
     */
    private boolean cancelAble;
    private ProgressDialog dialog;
    /**
     * Written on the background thread and read by the dialog's cancel listener on the main
     * thread, hence volatile. It is null until doInBackground builds it.
     */
    private volatile Call call;

    public OkHttpAsyncTask(IResponse<R> response, Class<R> clazz, Context context, boolean isShowError) {
        this.response = response;
        this.clazz = clazz;
        this.context = context;
        this.isShowError = isShowError;
    }

    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }

    @Override
    protected void onPreExecute() {
        if (context instanceof Activity) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(cancelAble);
            // Cancelling the dialog cancels both the task and the HTTP call, so AsyncTask runs
            // onCancelled, which reports code -2, instead of onPostExecute.
            dialog.setOnCancelListener(d -> {
                cancel(true);
                if (call != null) {
                    call.cancel();
                }
            });
            dialog.show();
        }
        response.onStart();
    }

    @SafeVarargs
    @Override
    protected final Object doInBackground(P... params) {
        try {
            // Only the first parameter is sent, so execute must be given at least one.
            call = CLIENT.newCall(NetMsgHandler.buildRequest(params[0]));
            try (Response rsp = call.execute()) {
                return NetMsgHandler.parse(rsp.body().string(), clazz);
            }
        } catch (ValroVanFusionException e) {
            // Server errors keep their own code and message. Any other failure, such as I/O, a
            // cancelled call or unparsable JSON, becomes code -1.
            return e;
        } catch (Exception e) {
            e.printStackTrace();
            return new ValroVanFusionException(-1, Constant.Message.NETWORK_FAIL);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        dismiss();
        if (result instanceof ValroVanFusionException) {
            fail((ValroVanFusionException) result);
        } else {
            // result can only be the parsed R here, so the cast cannot fail.
            response.onComplete(clazz.cast(result));
        }
    }

    @Override
    protected void onCancelled() {
        dismiss();
        fail(new ValroVanFusionException(-2, Constant.Message.CANCEL));
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void fail(ValroVanFusionException e) {
        if (isShowError) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        response.onError(e);
    }
}
