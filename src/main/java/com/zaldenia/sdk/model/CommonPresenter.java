/*
 * The constructor builds the SdkApi once for the configured server. Each request method passes the
 * caller's parameters through buildParams, which adds both saved tokens and produces the JSON
 * body. It then hands the resulting Observable to commonIViewReslut, which reports the answer to
 * the view under a fixed tag. The subscription is added to the presenter's set, so detach cancels
 * any request still running.
 */
package com.zaldenia.sdk.model;

import android.content.Context;

import app.network.RequestParamsBuilder;
import app.sdk.presenter.SdkApi;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' requests to the SDK server: account, email, password, invite code and points mall.
 * Each carries the saved login and access tokens, and each answer comes back under the tag named
 * here (login under the caller's).
 */
public class CommonPresenter extends CommonIViewPersenter {

    /**
     * Built once per presenter, so the server URL is read when the presenter is created, not per
     * request.
     */
    public SdkApi api;
    public Context context;

    public CommonPresenter(IView view, Context context) {
        super(view);
        this.context = context;
        // Each presenter gets its own Retrofit interface, but all share HttpClientTools'
        // OkHttpClient.
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), SdkApi.class);
    }

    /**
     * Writes into the caller's map, so the map must be mutable, and any login_token or
     * access_token the caller set is overwritten with the saved values.
     */
    public JsonObject buildParams(Map<String, Object> params) {
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(context));
        // Both token keys are already in the map, so they become part of the built request along
        // with the caller's fields.
        return RequestParamsBuilder.buildTimestampedParams(params);
    }

    public void login(Map<String, Object> params, String tag) {
        // The only request whose tag comes from the caller, so a screen can tell apart several
        // kinds of login answers.
        commonIViewReslut(api.login(buildParams(params)), tag);
    }

    public void register(Map<String, Object> params) {
        commonIViewReslut(api.register(buildParams(params)), "registerResult");
    }

    public void findPassword(Map<String, Object> params) {
        commonIViewReslut(api.findPassword(buildParams(params)), "findPasswordResult");
    }

    public void resetPassword(Map<String, Object> params) {
        commonIViewReslut(api.resetPassword(buildParams(params)), "resetPasswordResult");
    }

    public void bindEmail(Map<String, Object> params) {
        commonIViewReslut(api.bindEmail(buildParams(params)), "bindEmailResult");
    }

    public void chagePassword(Map<String, Object> params) {
        commonIViewReslut(api.chagePassword(buildParams(params)), "chagePasswordResult");
    }

    public void logOut() {
        // Requests without their own fields still go through buildParams, so they carry only the
        // two tokens.
        commonIViewReslut(api.logOut(buildParams(new HashMap<String, Object>())), "logOutResult");
    }

    public void userPolicy() {
        commonIViewReslut(api.userPolicy(buildParams(new HashMap<String, Object>())), "userPolicy");
    }

    public void bindCode(Map<String, Object> params) {
        commonIViewReslut(api.bindCode(buildParams(params)), "bindCode");
    }

    public void getInfo(Map<String, Object> params) {
        commonIViewReslut(api.getInfo(buildParams(params)), "getInfo");
    }

    public void scoreList(Map<String, Object> params) {
        commonIViewReslut(api.scoreList(buildParams(params)), "scoreList");
    }

    public void friendList(Map<String, Object> params) {
        commonIViewReslut(api.friendList(buildParams(params)), "friendList");
    }

    public void shopInfo(Map<String, Object> params) {
        commonIViewReslut(api.shopInfo(buildParams(params)), "shopInfo");
    }

    public void exchangeGoods(Map<String, Object> params) {
        commonIViewReslut(api.exchangeGoods(buildParams(params)), "exchangeGoods");
    }
}
