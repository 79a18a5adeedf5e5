package com.jalvanex.camera.ad.wrapper;

import com.facebook.ads.NativeAd;

/**
 * A loaded Facebook native ad.
 */
public class FacebookAdWrapper extends AdWrapper<NativeAd> {
    public FacebookAdWrapper(NativeAd ad) {
        super(ad);
    }

    public NativeAd getNativeAd() {
        return getAd();
    }

    public void destroy() {
        getAd().destroy();
    }

    /** The ad network hands an ad over once its load has ended, so a wrapped ad is never loading. */
    public boolean isLoading() {
        return false;
    }

    /** A load that ended without an ad. */
    public boolean isFailed() {
        return !getAd().isAdLoaded();
    }

    /** A native ad shows only inside a view the screen fills, so it cannot show itself. */
    public boolean showAd() {
        return false;
    }
}
