package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow the ad SDK's own (offline) ads (ad type 0, sub type -1).
 */
public class GomoAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "Gomo广告过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(0, -1));
    }
}
