package com.jalvanex.camera.vip;

/** One Play product as the billing service describes it: id and formatted price. */
public class PurchaseItem {
    private final String productId;
    private final String price;

    public PurchaseItem(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    /** Outcome of a launched purchase. */
    public interface PurchaseCallback {
        void onPurchaseSucceeded(String productId, String purchaseData, String purchaseSignature);

        void onPurchaseFailed(String skuId, String errorMessage, String customData);
    }
}
