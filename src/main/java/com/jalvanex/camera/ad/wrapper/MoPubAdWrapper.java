/*
 * Holds one loaded MoPub native ad; destroy() passes straight to that ad's own destroy.
 */
package com.jalvanex.camera.ad.wrapper;

import com.mopub.nativeads.NativeAd;

/**
 * A loaded MoPub native ad.
 */
public class MoPubAdWrapper extends AdWrapper<NativeAd> {
    public MoPubAdWrapper(NativeAd ad) {
        super(ad);
    }

    public void destroy() {
        getAd().destroy();
    }
}
