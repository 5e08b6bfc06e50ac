package com.zaldenia.sdk.common.mvp.view;

/**
 * A screen that receives the answers of its presenter's requests, each with the tag the request
 * was sent under. A screen overrides the answers it acts on.
 */
public interface IView {

    default void onSuccueesData(int code, String msg, Object data, String tag) {
    }

    default void failData(int code, String msg, String tag) {
    }

    default void onCompleted(String tag) {
    }

    default void dismissDialog() {
    }

    default void noNetwork(String msg) {
    }
}
