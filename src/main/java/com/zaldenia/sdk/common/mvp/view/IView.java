package com.zaldenia.sdk.common.mvp.view;

/**
 * A screen that receives the answers of its presenter's requests, each with the tag the request
 * was sent under.
 */
public interface IView {

    void onSuccueesData(int code, String msg, Object data, String tag);

    void failData(int code, String msg, String tag);

    void onCompleted(String tag);

    void dismissDialog();

    void noNetwork(String msg);
}
