/*
 * Loads a batch of Facebook native ads for a placement and hands them to a callback. loadNativeAds
 * builds a NativeAdsManager on the application context, registers a listener and starts loading.
 * On success, the listener drains the manager's unique ads into a list, gives each ad a listener
 * that only logs clicks when debug logging is on, and passes the list on. Errors are only logged,
 * so the callback is not invoked on failure.
 */
package com.jalvanex.camera.ad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>类描述:FB native广告的假数据加载
 */
public class FbNativeTrickLoader {

    public static void loadNativeAds(final String placementId, int unique, final FbNativeAdsCallback callback) {
        Context context = CameraApp.getApplication();
        // unique is passed as the number of ads requested; the manager is given the application
        // context, so it holds no activity.
        final NativeAdsManager adsManager = new NativeAdsManager(context, placementId, unique);
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // The loop runs up to the unique count and skips null results, so the list can
                // hold fewer ads than requested, or none at all.
                int count = adsManager.getUniqueNativeAdCount();
                final List<NativeAd> ads = new ArrayList<NativeAd>();
                for (int i = 0; i < count; i++) {
                    final NativeAd nativeAd = adsManager.nextNativeAd();
                    if (nativeAd != null) {
                        ads.add(nativeAd);
                        // Each ad gets its listener before the list is delivered; only the click
                        // handler does anything, and then only a debug log.
                        nativeAd.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                if (DebugLog.isDebug()) {
                                    DebugLog.info(FbNativeTrickLoader.class.getSimpleName(), "FB Id : " + nativeAd.getId() + "  FBNativeTrickTask onAdClicked");
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    }
                }
                if (DebugLog.isDebug()) {
                    DebugLog.info(FbNativeTrickLoader.class.getSimpleName(),  " FB ID : " + placementId + "FBNativeTrickTask onAdsLoaded=" + ads.size());
                }
                // With a null callback, the loaded ads are dropped after logging.
                if (callback != null) {
                    if (DebugLog.isDebug()) {
                        DebugLog.info(FbNativeTrickLoader.class.getSimpleName(),  " FB ID : " + placementId + "FBNativeTrickTask trick ads");
                    }
                    callback.onNativeAdsLoaded(ads);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                if (DebugLog.isDebug()) {
                    DebugLog.error(FbNativeTrickLoader.class.getSimpleName(),  " FB ID : " + placementId + "FBNativeTrickTask onAdError:" + adError.getErrorMessage());
                }
            }
        });
        // Loading starts only after setListener, so the results reach the listener above.
        adsManager.loadAds();
    }
}
