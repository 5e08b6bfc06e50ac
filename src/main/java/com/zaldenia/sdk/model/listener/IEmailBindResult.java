package com.zaldenia.sdk.model.listener;

/** Result of the email binding screen. */
public interface IEmailBindResult {
    void resultBindEmailSuccess();

    void resultBindEmailFail();
}
