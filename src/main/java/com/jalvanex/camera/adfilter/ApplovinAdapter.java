package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow AppLovin ads (ad type 36, sub type -1).
 */
public class ApplovinAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "applovin过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(36, -1));
    }
}
