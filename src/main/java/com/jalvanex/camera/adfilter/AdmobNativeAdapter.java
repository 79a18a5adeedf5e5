package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow AdMob native ads (ad type 8, sub type 3).
 */
public class AdmobNativeAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "Admob Native过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(8, 3));
    }
}
