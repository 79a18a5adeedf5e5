package com.jalvanex.camera.ad.wrapper;

import com.google.android.gms.ads.AdView;

/**
 * A loaded AdMob banner view.
 */
public class AdmobAdWrapper extends AdWrapper<AdView> {
    public AdmobAdWrapper(AdView ad) {
        super(ad);
    }

    public boolean isLoading() {
        return getAd().isLoading();
    }

    /** The ad network hands a banner over only once it has loaded. */
    public boolean isFailed() {
        return false;
    }
}
