package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow MoPub native ads (ad type 39, sub type 3).
 */
public class MopubNativeAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "Mopub native过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(39, 3));
    }
}
