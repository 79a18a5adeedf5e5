// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.databean.PurchasedCommodity): whether
// one commodity is bought.
package com.evrotia.commerce.tokencoin.databean;

public class PurchasedCommodity {
    public String mCommodityId;
    private final boolean mPurchased;

    public PurchasedCommodity(String commodityId, boolean purchased) {
        mCommodityId = commodityId;
        mPurchased = purchased;
    }

    public boolean isPurchased() {
        return mPurchased;
    }
}
