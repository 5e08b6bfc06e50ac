/*
 * The init reply's data. Gson reads the access token from access_token.
 */
package com.valrovan.sdk.vo;

public class InitResult {

    private String access_token;

    public String getAccessToken() {
        return access_token;
    }
}
