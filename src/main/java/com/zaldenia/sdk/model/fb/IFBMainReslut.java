package com.zaldenia.sdk.model.fb;

/** The Facebook activities screen, registered with the SDK while it is shown. */
public interface IFBMainReslut {
}
