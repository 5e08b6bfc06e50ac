package com.zaldenia.sdk.model.listener;

/** Init and payment results for the game. */
public interface ISPGameListener {
    void successInit();

    void failInit();

    void paySuccess();

    void payFail();
}
