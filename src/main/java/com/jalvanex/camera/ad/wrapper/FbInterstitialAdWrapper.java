package com.jalvanex.camera.ad.wrapper;

import com.facebook.ads.InterstitialAd;

/**
 * A loaded Facebook interstitial ad.
 */
public class FbInterstitialAdWrapper extends AdWrapper<InterstitialAd> {
    public FbInterstitialAdWrapper(InterstitialAd ad) {
        super(ad);
    }

    public void destroy() {
        getAd().destroy();
    }
}
