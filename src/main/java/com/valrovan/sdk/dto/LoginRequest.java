/*
 * Form fields for a login call. When passed to NetMsgHandler.buildRequest, it is turned into JSON
 * by Gson, apiUrl and appsecret are taken out, and every other non-null field is posted as a form
 * field and signed in key order. Fields left null are not sent.
 */
package com.valrovan.sdk.dto;

public class LoginRequest {

    private String access_token;
    /**
     * Required by buildRequest, which removes it and appends it to the host; it is never posted as
     * a field.
     */
    private String apiUrl;
    /**
     * Required by buildRequest; it only signs the request and is never posted.
     */
    private String appsecret;
    private String info;
    private String login_channel;
    private String network;
    private String time;
    private String version;
    private String ver;
    private String other;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLogin_channel(String login_channel) {
        this.login_channel = login_channel;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
