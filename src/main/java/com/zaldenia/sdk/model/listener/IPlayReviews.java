package com.zaldenia.sdk.model.listener;

/** Outcome of the in-app review flow. */
public interface IPlayReviews {
    void reviewSuccess();

    void reviewFail();
}
