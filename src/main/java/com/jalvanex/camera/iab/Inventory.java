package com.jalvanex.camera.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * What a billing query found: the details of the skus asked for.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

    /** null when the sku's details were not queried. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
