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
}
