package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow Facebook interstitial ads (ad type 2, sub type 2).
 */
public class FbInterstitialAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "FB Interstitial过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(2, 2));
    }
}
