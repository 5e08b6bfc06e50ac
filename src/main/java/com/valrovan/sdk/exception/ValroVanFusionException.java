/*
 * Error carrying a code and a message. OkHttpAsyncTask also uses -1 for network failure and -2 for
 * cancellation.
 */
package com.valrovan.sdk.exception;

public class ValroVanFusionException extends Exception {

    private final int errorCode;

    public ValroVanFusionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
