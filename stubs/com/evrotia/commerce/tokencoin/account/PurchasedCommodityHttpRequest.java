// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest):
// the listener of a "which of these are bought" query.
package com.evrotia.commerce.tokencoin.account;

import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;

import java.util.List;

public class PurchasedCommodityHttpRequest {
    public interface IPurchasedCommodityRequestListener {
        void onPurchasedCommodityReqSuccess(List<PurchasedCommodity> purchasedList);

        void onPurchasedCommodityReqFail();
    }
}
