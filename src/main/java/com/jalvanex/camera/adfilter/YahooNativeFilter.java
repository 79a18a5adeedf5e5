/*
 * Ad set filter whose addAdType adds one fixed AdSet.AdType to the builder it is given. Its
 * enable, disable and isEnabled overrides only call through to AdSetFilter.
 */
package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * <br>类描述:测试yahoo native添加到广告流开关
 */
public class YahooNativeFilter extends AdSetFilter {

    @Override
    public String getDisplayName() {
        return "Yahoo Native过滤开关";
    }

    @Override
    public void onEnable() {
        super.onEnable();
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
    
    @Override
    protected void addAdType(AdSet.Builder builder) {
        builder.add(new AdSet.AdType(53, 3));
    }

}
