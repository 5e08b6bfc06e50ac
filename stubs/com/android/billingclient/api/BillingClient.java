// Stand-in for Google Play Billing 3.0.3's BillingClient: connects, but nothing is paid; a flow reports USER_CANCELED unless a test queued a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> owned = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: the user owns this purchase; a flow for its product delivers it, and it stays until consumed. */
    public static synchronized void queuePurchase(Purchase purchase) {
        owned.add(purchase);
    }

    private static synchronized Purchase find(String sku, String token) {
        for (Purchase p : owned) {
            if (sku != null ? sku.equals(p.getSku()) : token.equals(p.getPurchaseToken())) {
                return p;
            }
        }
        return null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK without contacting Google Play, where the real client binds to the Play service
     * and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
    }

    /**
     * Makes each product from its id and type alone, with no price or title, where the real client
     * fetches details from Google Play.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.skus) {
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = find(params.skuDetails.getSku(), null);
        main.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Ignores the type; the real client lists only purchases of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(owned));
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final BillingResult result = ownedResult(find(null, params.purchaseToken));
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        Purchase purchase = find(null, params.purchaseToken);
        synchronized (BillingClient.class) {
            owned.remove(purchase);
        }
        final BillingResult result = ownedResult(purchase);
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult ownedResult(Purchase purchase) {
        return purchase == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")
                : new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build never requires it, where the real builder throws unless pending
         * purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
