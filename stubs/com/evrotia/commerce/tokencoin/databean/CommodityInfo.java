// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.databean.CommodityInfo): one commodity
// to buy with coins, its price in points and its icon.
package com.evrotia.commerce.tokencoin.databean;

public class CommodityInfo {
    public String mCommodityId;
    public int mPoints;
    public CommodityIconInfo mIconInfo;
    public int mDays;

    public CommodityInfo(String commodityId, int points, CommodityIconInfo iconInfo) {
        mCommodityId = commodityId;
        mPoints = points;
        mIconInfo = iconInfo;
    }

    /** A commodity that lasts the given number of days (a VIP plan). */
    public CommodityInfo(String commodityId, int points, int days, CommodityIconInfo iconInfo) {
        this(commodityId, points, iconInfo);
        mDays = days;
    }
}
