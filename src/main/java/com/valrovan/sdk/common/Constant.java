/*
 * Shared constants: the SDK version sent with init requests, the Unity object name, the server's
 * success code, and user-facing messages.
 */
package com.valrovan.sdk.common;

public class Constant {

    public static final String SDK_VERSION = "1.0.0";
    public static final String UNITY_OBJECT = "ValroVanSdk";
    /**
     * NetMsgHandler.parse treats any other reply code as a failure.
     */
    public static final int SUCCESS_CODE = 200;

    public static class Message {
        public static final String ORDER_FAIL = "Order failed";
        public static final String DEFAULT_APPNAME = "Game";
        public static final String NETWORK_FAIL = "Network error";
        public static final String CANCEL = "Cancelled";
    }
}
