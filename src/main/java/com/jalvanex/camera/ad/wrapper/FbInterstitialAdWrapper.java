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

    /** Shows the loaded interstitial full screen; false when there is none to show. */
    public boolean showAd() {
        if (getAd() == null || !getAd().isAdLoaded()) {
            return false;
        }
        getAd().show();
        setShown(true);
        return true;
    }
}
