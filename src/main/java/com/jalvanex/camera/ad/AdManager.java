package com.jalvanex.camera.ad;

import android.app.Activity;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jalvanex.camera.ad.wrapper.AdmobAdWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;

import java.lang.ref.WeakReference;

/**
 * Holds the ads loaded for the picture screen (the Facebook native ad and the AdMob banner), the ad
 * module bean and network wrapper of the last load, which the show and click statistics report, and
 * the screen whose ads are currently active.
 */
public class AdManager {
    private static final AdManager sInstance = new AdManager();

    private static FacebookAdWrapper facebookAd;
    private static AdmobAdWrapper admobAd;
    private static BaseModuleDataItemBean currentBean;
    private static SdkAdSourceAdWrapper currentWrapper;

    private WeakReference<Activity> activeActivity;

    public static AdManager getInstance() {
        return sInstance;
    }

    /** New ads are requested only for a user who may see ads. */
    public static boolean isAdsEnabled() {
        return AdEligibility.canShowAds();
    }

    public static synchronized FacebookAdWrapper getFacebookAd() {
        return facebookAd;
    }

    /** A new Facebook ad replaces the held one, which is destroyed. */
    public static synchronized void setFacebookAd(FacebookAdWrapper ad) {
        if (facebookAd != null && facebookAd != ad) {
            facebookAd.destroy();
        }
        facebookAd = ad;
    }

    public static synchronized AdmobAdWrapper getAdmobAd() {
        return admobAd;
    }

    public static synchronized void setAdmobAd(AdmobAdWrapper ad) {
        admobAd = ad;
    }

    public static synchronized BaseModuleDataItemBean getCurrentBean() {
        return currentBean;
    }

    public static synchronized void setCurrentBean(BaseModuleDataItemBean bean) {
        currentBean = bean;
    }

    public static synchronized SdkAdSourceAdWrapper getCurrentAdWrapper() {
        return currentWrapper;
    }

    public static synchronized void setCurrentWrapper(SdkAdSourceAdWrapper wrapper) {
        currentWrapper = wrapper;
    }

    public static synchronized void clearCurrentBeans() {
        currentBean = null;
        currentWrapper = null;
    }

    public static synchronized void clearAllAds() {
        setFacebookAd(null);
        admobAd = null;
    }

    /** Marks the screen whose ads are shown (true) or paused (false). */
    public synchronized void setActive(Activity activity, boolean active) {
        if (active) {
            activeActivity = new WeakReference<>(activity);
        } else if (activeActivity != null && activeActivity.get() == activity) {
            activeActivity = null;
        }
    }

    /** The screen is gone: if it was the active one, its held ads go with it. */
    public synchronized void release(Activity activity) {
        if (activeActivity != null && activeActivity.get() == activity) {
            activeActivity = null;
            clearCurrentBeans();
            clearAllAds();
        }
    }
}
