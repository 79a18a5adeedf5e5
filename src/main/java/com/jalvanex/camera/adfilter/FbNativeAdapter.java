package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * Test-mode switch: while on, requests allow Facebook native ads (ad type 2, sub type 3).
 */
public class FbNativeAdapter extends AdSetFilter {
    @Override
    public String getDisplayName() {
        return "FB Native过滤开关";
    }

    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(2, 3));
    }
}
