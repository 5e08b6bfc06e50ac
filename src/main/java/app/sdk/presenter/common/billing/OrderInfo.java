package app.sdk.presenter.common.billing;

/**
 * A paid Google Play order: its ids, purchase token, product and the signed receipt.
 */
public class OrderInfo {

    public String flowOrderId;
    public String sdkOrderId;
    public String token;
    public String productId;
    public String originalJson;
    public String signature;

    public String getFlowOrderId() {
        return flowOrderId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getToken() {
        return token;
    }

    public String getProductId() {
        return productId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
