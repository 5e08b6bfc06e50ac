/*
 * Runs one purchase as a chain of callbacks. baseInit shows a waiting fragment and has
 * OrderPresenter post the order. The answer lands in onSuccueesData, which creates GoogleBilling
 * and starts it, and onInitBillingSuccess then queries the product. Billing's callbacks hand
 * purchases to SPGameSdk and close the screen, and every failure path closes it too. onDestroy
 * reads the purchased flag to decide whether the game hears fail, so the flag must be set before
 * the screen can close.
 */
package com.zaldenia.sdk.model.purchasing;

import android.text.TextUtils;

import app.billing.BillingCallback;
import app.billing.GoogleBilling;
import app.network.RequestParamsBuilder;
import app.sdk.presenter.common.util.ActivityStack;
import app.sdk.presenter.common.util.ToastUtil;
import sdk.login.fragment.WaitingFragment;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchasing screen: creates the SDK order for SPGameSdk's pay parameters (the pay type comes
 * in the intent), waits, then buys the goods_id in Google Play with the SDK order id as profile id.
 * Paid purchases go to SPGameSdk, which uploads them and tells the game once the server accepts
 * the receipt; closing the screen without a purchase reports fail.
 */
public class PurchasingActivity extends CommonActivity<CommonPresenter> implements BillingCallback {

    public OrderPresenter orderPresenter;
    public GoogleBilling billing;
    public boolean purchased = false;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        getSupportFragmentManager().beginTransaction().replace(R.id.sp_main_content, new WaitingFragment()).commit();
        orderPresenter = new OrderPresenter(this);
        // The pay type comes from the IntentTool.strType extra and is 0 when the intent has none.
        orderPresenter.createOrder(SPGameSdk.GAME_SDK.getPayParam(), getIntent().getIntExtra(IntentTool.strType, 0));
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String methodTag) {
        super.onSuccueesData(code, msg, data, methodTag);
        // Any code but 200 closes the screen with the server's message; purchased is still false,
        // so onDestroy reports fail.
        if (code != 200) {
            ToastUtil.show(this, msg);
            ActivityStack.getInstance().finishActivity(this);
            return;
        }
        billing = new GoogleBilling();
        // The answer must be a JsonObject holding sdk_order_id; without it, get returns null and
        // this line throws.
        billing.setProfileId(((JsonObject) data).get("sdk_order_id").getAsString());
        // Billing starts only after the order exists, so every later billing callback runs with
        // billing and its profile id already in place.
        billing.initWithVerify(this, this, true);
    }

    @Override
    public void failData(int code, String msg, String methodTag) {
        super.failData(code, msg, methodTag);
        // A request failure takes the same exit as a refused order: a toast, the screen closes,
        // and onDestroy reports fail.
        ToastUtil.show(this, msg);
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onInitBillingSuccess() {
        billing.querySku(SPGameSdk.GAME_SDK.getPayParam().getGoods_id(), "0");
    }

    @Override
    public void onResultPaySuccessData(Purchase purchase) {
        // Set before handing on, so closing the screen before the server accepts the receipt does
        // not also report fail.
        purchased = true;
        SPGameSdk.GAME_SDK.onResultPaySuccessData(purchase);
    }

    @Override
    public void onResultSuccessData(Purchase purchase) {
        // This path leaves purchased as it was, so onDestroy reports fail unless a paid purchase
        // came first.
        SPGameSdk.GAME_SDK.onResultSuccessData(purchase);
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onFail(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.show(this, message);
        }
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onUpdateCheckDone() {
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onSuccess(int code, String message) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billing is null when the order never succeeded, so there is nothing to disconnect.
        if (billing != null) {
            billing.disconnect();
        }
        // Covers every way out without a paid purchase: back, a refused order, a request failure
        // and a billing failure. Nothing is reported when no listener is registered.
        if (!purchased && SPGameSdk.GAME_SDK.getiPurchasingListener() != null) {
            SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        }
    }

    @Override
    public void subscribeEvent(Object object) {
    }

    /** Sends the order request; the answer (tag "createOrder") carries sdk_order_id. */
    public static class OrderPresenter extends CommonIViewPersenter {
        public OrderApi api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), OrderApi.class);

        public OrderPresenter(PurchasingActivity view) {
            super(view);
        }

        /**
         * Copies the pay parameters into a map and adds the pay type, both tokens read through the
         * application context, and the time in milliseconds. It then posts the JSON that
         * RequestParamsBuilder builds from that map.
         */
        public void createOrder(PurchasingParam param, int payType) {
            Map<String, Object> params = new HashMap<>();
            params.put("amount", param.getAmount());
            params.put("game_order_id", param.getGame_order_id());
            params.put("game_role_id", param.getGame_role_id());
            params.put("game_role_name", param.getGame_role_name());
            params.put("game_role_level", param.getGame_role_level());
            params.put("goods_id", param.getGoods_id());
            params.put("goods_name", param.getGoods_name());
            params.put("server_id", param.getServer_id());
            params.put("server_name", param.getServer_name());
            params.put("extension", param.getExtension());
            params.put("pay_type", payType);
            params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication()));
            params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication()));
            params.put("time", System.currentTimeMillis());
            commonIViewReslut(api.createOrder(RequestParamsBuilder.buildParams(params)), "createOrder");
        }
    }
}
