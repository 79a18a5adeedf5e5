/*
 * Ad rule adapter that runs the base onEnable or onDisable first, then switches the matching
 * EnvUtils US-user setting on or off.
 */
package com.jalvanex.camera.adfilter;

import com.jalvanex.camera.utils.EnvUtils;

/**
 * <br>类描述:美国用户广告过滤
 */
public class UsUserFilter extends AdAdapter {
    @Override
    public String getDisplayName() {
        return "美国用户";
    }

    @Override
    public void onEnable() {
        super.onEnable();
        EnvUtils.enableUsUser();
    }

    @Override
    public void onDisable() {
        super.onDisable();
        EnvUtils.disableUsUser();

    }
}
