package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow AdMob banner ads (ad type 8, sub type 1).
 */
public class AdmobBannerAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "Admob banner过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(8, 1));
    }
}
