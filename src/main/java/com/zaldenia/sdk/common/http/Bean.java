package com.zaldenia.sdk.common.http;

/**
 * The SDK server's answer: a code (200 is success), a message and the data.
 */
public class Bean<T> {

    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
