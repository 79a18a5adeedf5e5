package com.jalvanex.camera.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a billing query found: the details of the skus asked for.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    final List<String> purchases = new ArrayList<String>();

    /** Whether the user owns the sku. */
    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }

    /** null when the sku's details were not queried. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
