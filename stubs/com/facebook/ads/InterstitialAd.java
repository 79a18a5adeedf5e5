// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd: a loaded placeholder
// that reports its impression to the AdListener when shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the real SDK, which fetches over the network and answers later, this decides at once
     * from the placement id alone.
     */
    public void loadAd() {
        loaded = placementId != null && !placementId.isEmpty();
        if (adListener != null) {
            if (loaded) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, new AdError("No fill"));
            }
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        showing = true;
        if (adListener != null) {
            adListener.onLoggingImpression(this);
        }
        return true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void destroy() {
        loaded = false;
        showing = false;
    }
}
