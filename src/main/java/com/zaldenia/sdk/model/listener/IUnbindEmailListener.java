package com.zaldenia.sdk.model.listener;

/** Host of the email binding fragments: opens the next step or closes one. */
public interface IUnbindEmailListener {
    void open(String tag, String email);

    void close(String tag);
}
