// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: loadAd() makes it a
// loaded placeholder; show() marks it showing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** A missing ad unit id is refused: nothing loads. */
    public void loadAd() {
        loaded = adUnitId != null && !adUnitId.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        showing = loaded;
    }

    public boolean isShowing() {
        return showing;
    }
}
