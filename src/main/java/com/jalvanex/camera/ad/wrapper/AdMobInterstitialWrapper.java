package com.jalvanex.camera.ad.wrapper;

import com.google.android.gms.ads.InterstitialAd;

/**
 * A loaded AdMob interstitial ad.
 */
public class AdMobInterstitialWrapper extends AdWrapper<InterstitialAd> {
    public AdMobInterstitialWrapper(InterstitialAd ad) {
        super(ad);
    }
}
