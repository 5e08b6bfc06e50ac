/*
 * Wraps a Google Play Billing client so the app can look up one product, launch its purchase flow,
 * and then verify, acknowledge and consume the purchases that come back, reporting each outcome
 * through a BillingCallback. init or initWithVerify must run first. They store the activity, the
 * callback and the verify flag that every later step reads, build the client once with this object
 * as its purchase listener, and start the connection. Once the connection succeeds, leftover
 * in-app purchases are verified and consumed. New purchases arrive in onPurchasesUpdated and pass
 * through handlePurchase, which acknowledges a purchase if needed and then consumes it.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;

import app.sdk.presenter.core.security.PurchaseVerifier;
import app.sdk.presenter.common.util.LogUtil;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldenia.sdk.SPGameSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌支付相关
 */
public class GoogleBilling implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Receives every success and failure report. The consume, update and handlePurchase paths call
     * it without checking for null, so it must be set through init before purchase results arrive.
     */
    public BillingCallback callback;

    public Activity activity;
    /**
     * Null until init runs. After that it is built once and reused by later init calls, which only
     * restart the connection. querySku and launchPurchaseFlow use it without a null check.
     */
    public BillingClient billingClient;

    public String profileId;

    /**
     * When true, each purchase must pass the signature check before any callback or consumption.
     * init resets it to true; initWithVerify takes it from its argument.
     */
    public boolean verifyEnabled = true;

    public GoogleBilling() {
    }

    public BillingClient init(final Activity activity, final BillingCallback callback) {

        verifyEnabled = true;
        this.activity = activity;
        this.callback = callback;
        // Reusing the existing client keeps one listener registration. setListener(this) routes
        // purchase results to onPurchasesUpdated.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }
        // The connection starts asynchronously. Its outcome arrives later in
        // onBillingSetupFinished, which reports onInitBillingSuccess or onFail(0, ...).
        billingClient.startConnection(this);
        return billingClient;
    }

    /**
     * Passing verify as false makes verifyPurchase accept every purchase without checking its
     * signature.
     */
    public BillingClient initWithVerify(final Activity activity, final BillingCallback callback, boolean verify) {

        verifyEnabled = verify;
        this.activity = activity;
        this.callback = callback;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(this);
        return billingClient;
    }

    /**
     * Ends the connection but keeps the client object, so a later init reuses it and calls
     * startConnection again.
     */
    public void disconnect() {

        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * 获取商品详情
     *
     * @param skuId    商品id
     * @param skuType: 1订阅，其他为内购
     */
    public void querySku(String skuId, String skuType) {
        // An empty id or an empty type returns here without any callback, so the caller hears
        // nothing.
        if (TextUtils.isEmpty(skuId)) {
            return;
        }
        if (TextUtils.isEmpty(skuType)) {
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // Only the exact string "1" selects subscriptions. Any other non-empty value, such as "2"
        // or "subs", queries in-app products.
        if (!TextUtils.equals(skuType, "1")) {
            params.setType(BillingClient.SkuType.INAPP);
        } else {
            params.setType(BillingClient.SkuType.SUBS);
        }
        // Only one id is requested, so on OK just the first detail entry is purchased. An empty
        // list and a failed query both report code 100 with the same message.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list.size() > 0) {
                        launchPurchaseFlow(list.get(0));
                    } else {
                        if (callback != null) {
                            callback.onFail(100, "该商品不存在");
                            LogUtil.log("该商品不存在");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(100, "该商品不存在");
                        LogUtil.log("该商品不存在");
                    }
                }
            }
        });
    }

    public void launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))
                .setObfuscatedProfileId(profileId)
                .build();
        com.android.billingclient.api.BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
        // OK here only means the purchase screen opened. Whether the user actually paid arrives
        // later in onPurchasesUpdated.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.log("购买成功");
        } else {
            LogUtil.log("购买失败" + responseCode.getResponseCode());
        }
    }

    /**
     * Consuming by purchase token lets the same in-app product be bought again. On OK the callback
     * gets onResultSuccessData with the purchase; otherwise it gets onFail with the billing code
     * and debug message.
     */
    private void consumePurchase(final Purchase purchase, String profileId) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(com.android.billingclient.api.BillingResult responseCode, String s) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onResultSuccessData(purchase);
                } else {
                    callback.onFail(responseCode.getResponseCode(), responseCode.getDebugMessage());
                }
            }
        });
    }

    /*************************
     * override start *
     ***********************/

    @Override
    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        // Readiness is reported before the sweep below, so the callback may start a new purchase
        // while old ones are still being consumed.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (callback != null) {
                callback.onInitBillingSuccess();
            }
            LogUtil.log("google初始化成功");

            // Reads the cached in-app purchases synchronously. A null result or a null list ends
            // the sweep quietly.
            Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
            if (result == null) {
                return;
            }
            if (result.getPurchasesList() == null) {
                return;
            }
            if (result.getPurchasesList().size() > 0) {
                for (Purchase purchase : result.getPurchasesList()) {
                    // These leftover purchases go straight to consumption without
                    // onResultPaySuccessData, so for them the callback sees only
                    // onResultSuccessData or onFail.
                    if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                        consumePurchase(purchase, purchase.getDeveloperPayload());
                    }
                }
            }
        } else {
            // A setup failure is reported with code 0, and only when a callback exists.
            if (callback != null) {
                callback.onFail(0, "google初始化失败");
                LogUtil.log("google初始化失败");
            }
        }
    }

    /**
     * Nothing reconnects here, so a dropped connection stays down until init or initWithVerify
     * runs again.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }

    // Google商品支付结果返回回调
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        // Logged on every update, whatever the outcome.
        LogUtil.log("onPurchasesUpdated=没有获取到数据");
        // OK with a list sends each purchase through handlePurchase. OK with a null list signals
        // onUpdateCheckDone instead.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else {
                callback.onUpdateCheckDone();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // 用户取消支付
            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        } else {
            // Cancellations and other errors both reach onFail with the raw billing code, so the
            // caller tells them apart by that code.
            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * Checks the purchase JSON and its signature against the public key that the purchasing logic
     * supplies for the current activity. With verification off, it returns true for any input.
     */
    private boolean verifyPurchase(String originalJson, String signature) {
        if (verifyEnabled) {
            LogUtil.log("购买校验");
            return PurchaseVerifier.verify(SPGameSdk.GAME_SDK.getPurchasingLogic().getPublicKey(activity), originalJson, signature);
        } else {
            LogUtil.log("购买不校验");
            return true;
        }
    }

    /**
     * Only PURCHASED purchases proceed, so pending ones are ignored here. A purchase that fails
     * verification is dropped without any callback.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                return;
            }
            // The order for an unacknowledged purchase is: report payment, acknowledge, then
            // consume inside the acknowledgement listener. Consumption happens whatever result the
            // acknowledgement returns.
            if (!purchase.isAcknowledged()) {
                callback.onResultPaySuccessData(purchase);
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                        consumePurchase(purchase, profileId);
                    }
                });
            } else {
                // An already acknowledged purchase skips acknowledgement. The callback then sees
                // onResultPaySuccessData followed by onResultSuccessData or onFail from the
                // consume step.
                callback.onResultPaySuccessData(purchase);
                consumePurchase(purchase, profileId);
            }
        }
    }
}
