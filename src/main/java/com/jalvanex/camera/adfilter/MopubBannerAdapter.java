package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow MoPub banner ads (ad type 39, sub type 1).
 */
public class MopubBannerAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "Mopub banner过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(39, 1));
    }
}
