// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager: loads up to the asked
// number of placeholder native ads; an empty placement id is refused with an error.
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<NativeAd>();
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK's asynchronous network fetch, this builds exactly count placeholder ads
     * at once and calls onAdsLoaded before returning.
     */
    public void loadAds() {
        ads.clear();
        next = 0;
        if (placementId == null || placementId.isEmpty()) {
            if (listener != null) {
                listener.onAdError(new AdError("No fill"));
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            NativeAd ad = new NativeAd(context, placementId);
            ad.loadAd();
            ads.add(ad);
        }
        if (listener != null) {
            listener.onAdsLoaded();
        }
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        return next < ads.size() ? ads.get(next++) : null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
