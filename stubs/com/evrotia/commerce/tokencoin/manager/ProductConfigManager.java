// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.manager.ProductConfigManager): the
// product this app is registered as in the points shop, and no advertising id (none on this host).
package com.evrotia.commerce.tokencoin.manager;

public class ProductConfigManager {
    private static final ProductConfigManager sInstance = new ProductConfigManager();
    private final Product mProduct = new Product();

    public static class Product {
        public String mIntegralClientId = "1";
    }

    public static ProductConfigManager getInstance() {
        return sInstance;
    }

    public Product getProduct() {
        return mProduct;
    }

    public String getGoogleAdId() {
        return "";
    }
}
