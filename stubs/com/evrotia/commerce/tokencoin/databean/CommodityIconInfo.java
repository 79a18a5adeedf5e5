// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.databean.CommodityIconInfo): the icon a
// commodity is shown with, a drawable of the app.
package com.evrotia.commerce.tokencoin.databean;

import android.content.Context;

public class CommodityIconInfo {
    public Context mContext;
    public int mIconResId;

    public CommodityIconInfo(Context context, int iconResId) {
        mContext = context;
        mIconResId = iconResId;
    }
}
