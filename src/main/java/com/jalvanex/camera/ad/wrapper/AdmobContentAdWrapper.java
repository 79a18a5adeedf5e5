/*
 * Wraps an AdMob native content ad; destroy hands the release to the SDK ad's own destroy.
 */
package com.jalvanex.camera.ad.wrapper;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * A loaded AdMob content ad.
 */
public class AdmobContentAdWrapper extends AdWrapper<NativeContentAd> {
    public AdmobContentAdWrapper(NativeContentAd ad) {
        super(ad);
    }

    public void destroy() {
        getAd().destroy();
    }
}
