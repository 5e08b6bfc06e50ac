package com.zaldenia.sdk.model.listener;

/** Receiver of permission requests made for the SDK. */
public interface IRequestPermissions {
}
