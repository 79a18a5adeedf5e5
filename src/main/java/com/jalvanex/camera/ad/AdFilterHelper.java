/*
 * Wires ad-network adapters and per-network filter toggles into an ad SDK request.
 * registerAdapters fills a map owned by the caller, with one entry per adapter key.
 * isAdFilterEnabled and applyAdFilters both use the same thirteen toggle keys from the
 * AdFilterManager singleton. The first only tests those keys; the second folds each toggle into
 * one AdSet that is handed to the params builder. A key added to one of these lists and not the
 * other would be tested without being applied, or applied without being reported.
 */
package com.jalvanex.camera.ad;

import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.jalvanex.camera.adfilter.AdAdapter;
import com.jalvanex.camera.adfilter.AdFilterManager;
import com.jalvanex.camera.adfilter.AdmobAdapter;
import com.jalvanex.camera.adfilter.AdmobBannerAdapter;
import com.jalvanex.camera.adfilter.AdmobInterstitialAdapter;
import com.jalvanex.camera.adfilter.AdmobNativeAdapter;
import com.jalvanex.camera.adfilter.ApplovinAdapter;
import com.jalvanex.camera.adfilter.FbBannerAdapter;
import com.jalvanex.camera.adfilter.FbInterstitialAdapter;
import com.jalvanex.camera.adfilter.FbNativeAdapter;
import com.jalvanex.camera.adfilter.GomoAdapter;
import com.jalvanex.camera.adfilter.MopubBannerAdapter;
import com.jalvanex.camera.adfilter.MopubNativeAdapter;
import com.jalvanex.camera.adfilter.YahooNativeFilter;

import java.util.Map;

/**
 * Adapter registration and filter application helper.
 */
public class AdFilterHelper {

    /**
     * Register all ad adapters into the given map, keyed by each adapter's key.
     */
    public static void registerAdapters(Map<String, AdAdapter> adaptersMap) {
        // One variable is reused so that each of the twelve adapters is keyed by its own getKey();
        // Map.put replaces an earlier entry, so if two adapters return the same key the later
        // registration wins.
        AdAdapter adapter;

        adapter = new AdmobBannerAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new AdmobInterstitialAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new FbBannerAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new FbInterstitialAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new GomoAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new MopubNativeAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new ApplovinAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new MopubBannerAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new AdmobNativeAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new FbNativeAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new AdmobAdapter();
        adaptersMap.put(adapter.getKey(), adapter);

        adapter = new YahooNativeFilter();
        adaptersMap.put(adapter.getKey(), adapter);
    }

    /**
     * Check if any ad filter toggle is enabled.
     */
    public static boolean isAdFilterEnabled() {
        // The OR chain short-circuits: it returns true at the first enabled toggle without
        // querying the rest, and it returns false only when all thirteen keys are off.
        return AdFilterManager.getInstance().isEnabled("Mopub大banner过滤开关")
                || AdFilterManager.getInstance().isEnabled("Mopub banner过滤开关")
                || AdFilterManager.getInstance().isEnabled("Admob大banner过滤开关")
                || AdFilterManager.getInstance().isEnabled("Admob banner过滤开关")
                || AdFilterManager.getInstance().isEnabled("Admob Interstitial过滤开关")
                || AdFilterManager.getInstance().isEnabled("Admob Native过滤开关")
                || AdFilterManager.getInstance().isEnabled("FB Banner过滤开关")
                || AdFilterManager.getInstance().isEnabled("FB Interstitial过滤开关")
                || AdFilterManager.getInstance().isEnabled("FB Native过滤开关")
                || AdFilterManager.getInstance().isEnabled("Mopub native过滤开关")
                || AdFilterManager.getInstance().isEnabled("Gomo广告过滤开关")
                || AdFilterManager.getInstance().isEnabled("applovin过滤开关")
                || AdFilterManager.getInstance().isEnabled("Yahoo Native过滤开关");
    }

    /**
     * Apply all filter toggles to the ad builder.
     */
    public static void applyAdFilters(AdSdkParamsBuilder.Builder builder) {
        // A new AdSet.Builder is created on each call, so results from an earlier request never
        // carry over; every applyFilter call below receives this same builder.
        AdSet.Builder adSetBuilder = new AdSet.Builder();

        AdFilterManager.getInstance().applyFilter("Mopub大banner过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Mopub banner过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Admob大banner过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Admob banner过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Admob Interstitial过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Admob Native过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("FB Banner过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("FB Interstitial过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("FB Native过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Mopub native过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Gomo广告过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("applovin过滤开关", adSetBuilder);
        AdFilterManager.getInstance().applyFilter("Yahoo Native过滤开关", adSetBuilder);

        // The set is built once, after all thirteen applyFilter calls, and passed to
        // supportAdTypeArray; building it any earlier would leave out the toggles applied after
        // that point.
        builder.supportAdTypeArray(adSetBuilder.build());
    }
}
