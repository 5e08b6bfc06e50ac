package app.billing;

import com.android.billingclient.api.Purchase;

/** Results of GoogleBilling. */
public interface BillingCallback {
    void onInitBillingSuccess();

    /** A purchase was consumed. */
    void onResultSuccessData(Purchase purchase);

    /** A purchase was paid and verified. */
    void onResultPaySuccessData(Purchase purchase);

    void onUpdateCheckDone();

    void onSuccess(int code, String message);

    void onFail(int code, String message);

    void onFinish();
}
