package com.zaldenia.sdk.model.listener;

/** Outcome of a purchase, and of a lost order made up later. */
public interface IPurchasingListener {
    void success();

    void fail();

    void makeUpsuccess();

    void makeUpFail();
}
