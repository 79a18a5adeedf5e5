// Stand-in for Google Play's in-app billing service: billing is supported, prices come from its table below,
// and nothing is owned (the user has paid for nothing); a launched purchase ends unpaid. Only a test's own call
// marks an item owned (setOwned) or has the user pay for its next purchase (payNext), which then owns it.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    private static final Map<String, String> PRICES = new HashMap<String, String>();
    private static final List<String> sOwned = new ArrayList<String>();
    private static final List<String> sPaying = new ArrayList<String>();
    private static int sOrders;

    static {
        PRICES.put("com.jalvanex.camera.subst.monthlyvip", "$5.99");
        PRICES.put("com.jalvanex.camera.subst.seasonvip", "$14.97");
        PRICES.put("com.jalvanex.camera.subst.yearlyvip", "$35.88");
        PRICES.put("com.jalvanex.camera.subst.yearlyviponsales", "$17.94");
        PRICES.put("com.jalvanex.camera.combo.normal", "$9.99");
        PRICES.put("com.jalvanex.camera.combo.sale", "$4.99");
        PRICES.put("com.jalvanex.camera.combo.ads", "$2.99");
        PRICES.put("com.jalvanex.camera.combo.filter", "$3.99");
    }

    public int isBillingSupported(String itemType) {
        return RESULT_OK;
    }

    /** The price of each known sku asked for. */
    public Map<String, String> getSkuDetails(List<String> skus) {
        Map<String, String> details = new HashMap<String, String>();
        for (String sku : skus) {
            if (PRICES.containsKey(sku)) details.put(sku, PRICES.get(sku));
        }
        return details;
    }

    public List<String> getPurchases() {
        return new ArrayList<String>(sOwned);
    }

    /** No payment is made here: a purchase ends unpaid, as cancelled by the user, unless a test had it paid. */
    public int buy(String sku) {
        if (!sPaying.remove(sku)) {
            return RESULT_USER_CANCELED;
        }
        sOwned.add(sku);
        sOrders++;
        return RESULT_OK;
    }

    /** The purchase data of an owned sku (JSON with its order id), or null. */
    public String getPurchaseData(String sku) {
        return sOwned.contains(sku) ? "{\"orderId\":\"GPA.local-" + sOrders + "\",\"productId\":\"" + sku
                + "\",\"purchaseState\":0}" : null;
    }

    /** For tests only: the user pays for the next purchase of the sku. */
    public static void payNext(String sku) {
        sPaying.add(sku);
    }

    /** For tests only. */
    public static void setOwned(String sku, boolean owned) {
        if (owned) sOwned.add(sku); else sOwned.remove(sku);
    }
}
