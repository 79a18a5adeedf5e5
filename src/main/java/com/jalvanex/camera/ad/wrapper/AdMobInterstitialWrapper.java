package com.jalvanex.camera.ad.wrapper;

import com.google.android.gms.ads.InterstitialAd;

/**
 * A loaded AdMob interstitial ad.
 */
public class AdMobInterstitialWrapper extends AdWrapper<InterstitialAd> {
    public AdMobInterstitialWrapper(InterstitialAd ad) {
        super(ad);
    }

    /** Shows the loaded interstitial full screen; false when there is none to show. */
    public boolean showAd() {
        if (getAd() == null || !getAd().isLoaded()) {
            return false;
        }
        getAd().show();
        setShown(true);
        return true;
    }
}
