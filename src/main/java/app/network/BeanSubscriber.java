/*
 * Adapts an RxJava Subscriber of Bean responses to three abstract hooks: onSuccessData with the
 * bean's code, message and data; onCom on completion; and onFail with a message and a CodeType
 * code. Errors are sorted so that rate-limit responses become a "429" failure and everything else
 * becomes the localized network-error message.
 */
package app.network;

import app.sdk.presenter.common.util.LogUtil;

import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.Bean;

import rx.Subscriber;

/**
 * 消息订阅者，实现onCompleted和onError方法
 */
public abstract class BeanSubscriber<T> extends Subscriber<Bean<T>> {

    @Override
    public void onCompleted() {
        this.onCom();
    }

    @Override
    public void onError(Throwable e) {
        try {
            if (e != null) {
                e.printStackTrace();
                String error = e.getMessage();
                LogUtil.log("onError msg: " + error);

                // A throwable without a message cannot be classified, so it counts as a network
                // error.
                if (error == null) {
                    this.onFail(SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getString(R.string.sp_network_error), CodeType.NETWORK_ERROR.code);
                    return;
                }

                //请求太频繁
                if ("509 Bandwidth Limit Exceeded".equals(error) || error.indexOf("429 Too Many Requests") != -1 || error.startsWith("HTTP 429") || error.startsWith("HTTP 509")) {
                    // Rate limiting is recognized from the message text: an exact "509 Bandwidth
                    // Limit Exceeded", any message containing "429 Too Many Requests", or one
                    // starting with "HTTP 429" or "HTTP 509". For example, "HTTP 429 " maps to
                    // onFail("429", TOO_MANY_REQUESTS).
                    this.onFail("429", CodeType.TOO_MANY_REQUESTS.code);
                    return;
                }
            }
            // Reached for a null throwable and for any message that does not match above.
            this.onFail(SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getString(R.string.sp_network_error), CodeType.NETWORK_ERROR.code);
        } catch (Exception ex) {
            // Any exception thrown above, including one thrown by onFail itself, is answered here
            // with the network-error failure.
            this.onFail(SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getString(R.string.sp_network_error), CodeType.NETWORK_ERROR.code);
            ex.printStackTrace();
            LogUtil.log(e.toString());
        }

    }

    @Override
    public void onNext(Bean<T> tBean) {
        try {
            // Exceptions thrown by onSuccessData are logged and swallowed, so they never reach
            // onError.
            this.onSuccessData(tBean.getCode(), tBean.getMessage(), tBean.data);
        } catch (Exception e) {
            LogUtil.log(e.toString());
        }
    }

    public abstract void onSuccessData(int code, String message, T data);

    public abstract void onCom();

    public abstract void onFail(String message, int code);
}
