package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow AdMob large banner ads (ad type 8, sub type 4).
 */
public class AdmobAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "Admob大banner过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(8, 4));
    }
}
