/*
 * Checks two ad interceptors and a native-ad loader. A module whose second constructor value is 2
 * passes twice in total across both interceptors, and new instances see the earlier passes. The
 * callback interceptor reports each outcome, and a value of 0 lets every one of five loads
 * through. The loader must return three loaded ads through its callback.
 */
package com.jalvanex.camera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInterceptorTest {
    @Test
    public void interceptorsLetAModuleThroughUpToItsDailyFrequency() {
        final List<String> outcomes = new ArrayList<String>();
        CallbackAdInterceptor interceptor = new CallbackAdInterceptor(new CallbackAdInterceptor.AdControlCallback() {
            @Override public void onAdAllowed() { outcomes.add("allowed"); }
            @Override public void onAdBlocked() { outcomes.add("blocked"); }
        });
        BaseModuleDataItemBean twice = new BaseModuleDataItemBean(91001, 2, 1, 1, 0);
        assertTrue(interceptor.isLoadAd(twice));
        // A fresh SimpleAdInterceptor still counts the pass made by the callback interceptor, so
        // the count is kept per module id rather than per instance. This is the second of two
        // allowed passes.
        assertTrue(new SimpleAdInterceptor().isLoadAd(twice));
        assertFalse(interceptor.isLoadAd(twice));
        assertFalse(new SimpleAdInterceptor().isLoadAd(twice));
        // Only the callback interceptor reports, once per call: allowed, then blocked.
        assertEquals("[allowed, blocked]", outcomes.toString());

        BaseModuleDataItemBean uncapped = new BaseModuleDataItemBean(91002, 0, 1, 1, 0);
        for (int i = 0; i < 5; i++) {
            assertTrue(new SimpleAdInterceptor().isLoadAd(uncapped));
        }
    }

    @Test
    public void trickLoaderHandsBackTheLoadedNativeAds() {
        final List<NativeAd> loaded = new ArrayList<NativeAd>();
        FbNativeTrickLoader.loadNativeAds("placement", 3, new FbNativeAdsCallback() {
            @Override
            public void onNativeAdsLoaded(List<NativeAd> nativeAds) {
                loaded.addAll(nativeAds);
            }
        });
        assertEquals(3, loaded.size());
        assertTrue(loaded.get(0).isAdLoaded());
    }
}
