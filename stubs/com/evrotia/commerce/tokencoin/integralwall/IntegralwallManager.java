// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.integralwall.IntegralwallManager): the
// listener of a purchase paid with coins.
package com.evrotia.commerce.tokencoin.integralwall;

import com.evrotia.commerce.tokencoin.databean.CommodityInfo;

public class IntegralwallManager {
    /** Error code of a purchase the balance does not cover. */
    public static final int ERROR_NOT_ENOUGH = 1;

    public interface IIntegralPurchaseListener {
        void onIntegralPurchaseSuccess(CommodityInfo info);

        void onIntegralPurchaseFailed(CommodityInfo info, int result);
    }
}
