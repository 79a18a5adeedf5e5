// Stand-in for the maker's ad SDK com.evrotia.commerce.ad.sdk.AdmobAdConfig: the AdMob ad size.
package com.evrotia.commerce.ad.sdk;

import com.google.android.gms.ads.AdSize;

public class AdmobAdConfig {
    public final AdSize adSize;

    public AdmobAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }
}
