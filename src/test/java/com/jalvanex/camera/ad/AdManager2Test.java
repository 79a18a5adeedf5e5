/*
 * Exercises the ad manager against an SDK that records requests. It covers the eligibility gate
 * and its preference keys, the request built for each ad slot, prefetching, and the gallery's exit
 * interstitial. Preferences and the SDK's request and statistics lists keep their contents across
 * calls. Assertions therefore compare against a count taken before a call, or read the last entry,
 * rather than fixed positions.
 */
package com.jalvanex.camera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.utils.EnvUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdManager2Test {
    /** Keeps the last result of a load. */
    static class Recorder implements AdSdkManager.ILoadAdvertDataListener {
        /**
         * Last bean from onAdInfoFinish; stays null if only failures arrive.
         */
        AdModuleInfoBean result;
        /**
         * Counts both info and failure callbacks, so zero means the load never answered at all.
         */
        int calls;

        @Override public void onAdInfoFinish(boolean ok, AdModuleInfoBean bean) { result = bean; calls++; }
        @Override public void onAdImageFinish(AdModuleInfoBean bean) { }
        @Override public void onAdFail(int code) { calls++; }
        @Override public void onAdShowed(Object o) { }
        @Override public void onAdClicked(Object o) { }
        @Override public void onAdClosed(Object o) { }
    }

    private static void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit().putBoolean(key, value).commit();
    }

    @Test
    public void gateRefusesPaidOrAdDisabledUsersAndLoadsMakeNoRequestForThem() {
        assertTrue(AdEligibility.canShowAds());
        setPref("pref_vip_user", true);
        assertFalse(AdEligibility.canShowAds());
        // Taken before the loads, so the check below sees whether any new request was made,
        // whatever is already recorded.
        int requests = AdSdkApi.getRequests().size();
        Recorder recorder = new Recorder();
        AdManager2.getInstance().loadSmallNativeAd(new WeakAdDataListener(recorder));
        AdManager2.getInstance().loadAdaptiveBanner(recorder, false);
        // While ads are barred, neither load reaches the listener or the SDK.
        assertEquals(0, recorder.calls);
        assertEquals(requests, AdSdkApi.getRequests().size());

        // Each switch is tried alone and reset before the next: the vip flag, the removed-ads
        // flag, an active SKU in svip_subscription, and the env ad-disabled key. Clearing the
        // subscription file brings the gate back to true.
        setPref("pref_vip_user", false);
        setPref("pref_ad_removed", true);
        assertFalse(AdEligibility.canShowAds());
        setPref("pref_ad_removed", false);
        CameraApp.getApplication().getSharedPreferences("svip_subscription", 0).edit()
                .putString("active_sku", "vip_monthly").commit();
        assertFalse(AdEligibility.canShowAds());
        CameraApp.getApplication().getSharedPreferences("svip_subscription", 0).edit().clear().commit();
        assertTrue(AdEligibility.canShowAds());
        setPref(EnvUtils.KEY_AD_DISABLED, true);
        assertFalse(AdEligibility.canShowAds());
    }

    @Test
    public void loadAsksTheSdkForItsSlotAndHandsTheAdToTheListener() {
        Recorder recorder = new Recorder();
        AdManager2.getInstance().loadCardNativeAd(new WeakAdDataListener(recorder));
        // Runs the posted callback so the recorder holds its one info result before it is read.
        ShadowLooper.idleMainLooper();
        List<AdSdkParamsBuilder> requests = AdSdkApi.getRequests();
        // The newest request is the last entry.
        AdSdkParamsBuilder request = requests.get(requests.size() - 1);
        assertEquals(3482, request.moduleId);
        assertEquals(AdConstants.CARD_NATIVE_AD_POSITION, request.adPosId);
        assertEquals(AppInstallInfo.getInstallDays(), request.cdays);
        assertNull(request.supportAdTypeArray);
        assertEquals(1, recorder.calls);
        assertEquals("Sample ad", recorder.result.getAdInfoList().get(0).getName());

        // With true, the banner request uses module 3484 and an AdMob size 320 high.
        AdManager2.getInstance().loadAdaptiveBanner(recorder, true);
        requests = AdSdkApi.getRequests();
        request = requests.get(requests.size() - 1);
        assertEquals(3484, request.moduleId);
        assertEquals(320, request.admobAdConfig.adSize.getHeight());

        AdManager2.getInstance().prefetchAds();
        // containsAll allows extra modules and any order; only these fourteen ids must be present.
        assertTrue(AdSdkApi.getPrefetchedModuleIds().containsAll(Arrays.asList(
                3484, 3470, 3480, 3462, 3464, 3466, 3460, 3472, 3474, 3478, 3482, 3476, 1472, 3526)));
    }

    /**
     * Builds the gallery, runs its startup work on the main looper, then taps the k3 view once.
     */
    private static GalleryActivity openGalleryAndPressBack() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        gallery.findViewById(R.id.k3).performClick();
        return gallery;
    }

    @Test
    public void galleryBackShowsTheLoadedInterstitialOnceButNotForAVip() {
        GalleryActivity gallery = openGalleryAndPressBack();
        // The first tap shows the interstitial instead of closing, and the last statistic records
        // the show for module 3462 at the exit position.
        assertFalse(gallery.isFinishing());
        List<String> statistics = AdSdkApi.getStatistics();
        assertEquals("show sdk 3462 " + AdConstants.exitAdPosition, statistics.get(statistics.size() - 1));
        // A second tap closes the gallery, since the interstitial is shown only once.
        gallery.findViewById(R.id.k3).performClick();
        assertTrue(gallery.isFinishing());

        setPref("pref_vip_user", true);
        // For a vip user the first tap already closes the gallery.
        assertTrue(openGalleryAndPressBack().isFinishing());
    }
}
