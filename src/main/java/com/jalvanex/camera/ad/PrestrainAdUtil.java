/*
 * A singleton whose state is guarded by its own monitor. showAdIfReady either shows an
 * interstitial it already holds or starts one load through AdManager2. A caller that asked to show
 * is remembered weakly. onLoaded wraps the first ad of the result as a Facebook or AdMob wrapper
 * and shows it at once if the waiting screen is alive and not finishing; otherwise the ad is held
 * for the next show request. A shown ad is dropped, so each loaded ad shows at most once.
 */
package com.jalvanex.camera.ad;

import android.app.Activity;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jalvanex.camera.ad.wrapper.AdMobInterstitialWrapper;
import com.jalvanex.camera.ad.wrapper.FbInterstitialAdWrapper;

import java.lang.ref.WeakReference;

/**
 * Loads a full-screen ad ahead of time and shows it when a screen starts. A screen that starts
 * before the ad has loaded waits for it until clearListener.
 */
public class PrestrainAdUtil {
    private static final PrestrainAdUtil sInstance = new PrestrainAdUtil();

    private FbInterstitialAdWrapper fbAd;
    private AdMobInterstitialWrapper admobAd;
    /**
     * Prevents a second request while one is in flight. It is reset on both the info-finish and
     * the fail callbacks.
     */
    private boolean loading;
    /**
     * Kept weakly so that a screen which is destroyed without calling clearListener is not held in
     * memory.
     */
    private WeakReference<Activity> waiting;

    public static PrestrainAdUtil getInstance() {
        return sInstance;
    }

    /**
     * Shows the loaded ad on the activity when show is true; otherwise, or when none has loaded
     * yet, requests one, and a show request waits for it.
     */
    public synchronized void showAdIfReady(Activity activity, boolean show) {
        // When ads may not be shown, nothing is loaded and nothing is shown.
        if (!AdEligibility.canShowAds()) {
            return;
        }
        if (show && showLoaded()) {
            return;
        }
        // A newer show request replaces the screen that was waiting before.
        if (show) {
            waiting = new WeakReference<>(activity);
        }
        // At most one ad is held or loading at a time. A call with show false only preloads.
        if (!loading && fbAd == null && admobAd == null) {
            loading = true;
            AdManager2.getInstance().loadInterstitialAd(listener, new SimpleAdInterceptor());
        }
    }

    public synchronized void clearListener(Activity activity) {
        if (waiting != null && waiting.get() == activity) {
            waiting = null;
        }
    }

    private boolean showLoaded() {
        // The Facebook ad is tried first. The AdMob ad is tried only when there is no Facebook ad
        // or its showAd returns false.
        boolean shown = (fbAd != null && fbAd.showAd()) || (admobAd != null && admobAd.showAd());
        if (shown) {
            fbAd = null;
            admobAd = null;
        }
        return shown;
    }

    /**
     * Takes the same lock as showAdIfReady, so the held ads and the waiting screen are read
     * together.
     */
    private synchronized void onLoaded(AdModuleInfoBean bean) {
        loading = false;
        SdkAdSourceAdInfoBean source = bean == null ? null : bean.getSdkAdSourceAdInfoBean();
        // An empty result leaves nothing held, so the next showAdIfReady call requests again.
        if (source == null || source.getAdViewList() == null || source.getAdViewList().isEmpty()) {
            return;
        }
        // Only the first ad in the list is used. Objects that are neither interstitial class are
        // ignored.
        Object ad = source.getAdViewList().get(0).getAdObject();
        if (ad instanceof com.facebook.ads.InterstitialAd) {
            fbAd = new FbInterstitialAdWrapper((com.facebook.ads.InterstitialAd) ad);
        } else if (ad instanceof com.google.android.gms.ads.InterstitialAd) {
            admobAd = new AdMobInterstitialWrapper((com.google.android.gms.ads.InterstitialAd) ad);
        }
        Activity activity = waiting == null ? null : waiting.get();
        // A finishing screen does not get the ad, which stays held for the next show request.
        if (activity != null && !activity.isFinishing()) {
            waiting = null;
            showLoaded();
        }
    }

    private final AdSdkManager.ILoadAdvertDataListener listener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfoBean) {
            onLoaded(adModuleInfoBean);
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        }

        @Override
        public void onAdFail(int statusCode) {
            // Locks explicitly because this callback does not go through a synchronized method.
            synchronized (PrestrainAdUtil.this) {
                loading = false;
            }
        }

        @Override
        public void onAdShowed(Object adObject) {
        }

        @Override
        public void onAdClicked(Object adObject) {
        }

        @Override
        public void onAdClosed(Object adObject) {
        }
    };
}
