package com.jalvanex.camera.adfilter;

import com.evrotia.commerce.ad.params.AdSet;

/**
 * A switch that, while on, lets its ad type into the request's allowed ad types.
 */
public abstract class AdSetFilter extends AdAdapter {
    public void applyFilter(AdSet.Builder builder) {
        if (isEnabled()) {
            addAdType(builder);
        }
    }

    protected abstract void addAdType(AdSet.Builder builder);
}
