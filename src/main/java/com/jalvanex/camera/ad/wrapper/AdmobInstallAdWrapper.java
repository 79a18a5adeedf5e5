/*
 * Wraps an AdMob native app-install ad; destroy hands the release to the SDK ad's own destroy.
 */
package com.jalvanex.camera.ad.wrapper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * A loaded AdMob app-install ad.
 */
public class AdmobInstallAdWrapper extends AdWrapper<NativeAppInstallAd> {
    public AdmobInstallAdWrapper(NativeAppInstallAd ad) {
        super(ad);
    }

    public void destroy() {
        getAd().destroy();
    }
}
