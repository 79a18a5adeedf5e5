// Stand-in for Google Play's in-app billing service: billing is supported, prices come from its table below,
// and nothing is owned (the user has paid for nothing). Only a test's own call to setOwned marks an item owned,
// and only its call to setPaid lets a purchase be paid (the item is then owned).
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
    private static final List<String> sPaid = new ArrayList<String>();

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

    /** No payment is made here: a purchase ends unpaid, as cancelled by the user, unless a test paid for it. */
    public int buy(String sku) {
        if (!sPaid.remove(sku)) return RESULT_USER_CANCELED;
        sOwned.add(sku);
        return RESULT_OK;
    }

    /** For tests only: the next purchase of the sku is paid. */
    public static void setPaid(String sku) {
        sPaid.add(sku);
    }

    /** For tests only. */
    public static void setOwned(String sku, boolean owned) {
        if (owned) sOwned.add(sku); else sOwned.remove(sku);
    }
}
