/*
 * Receives the list of Facebook native ads gathered by one load; the list may be empty.
 */
package com.jalvanex.camera.ad;

import com.facebook.ads.NativeAd;

import java.util.List;

public interface FbNativeAdsCallback {
    void onNativeAdsLoaded(List<NativeAd> nativeAds);
}
