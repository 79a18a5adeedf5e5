/*
 * Exercises the two share-screen ad managers under Robolectric against the ad SDK as it runs in
 * tests, whose recorded requests and statistics the assertions read. Each test loads an ad, idles
 * the main looper so the load's callbacks run, then shows or fetches the ad and checks the
 * resulting views, records and listener calls. Enabling or disabling a named switch on
 * AdFilterManager between loads changes what the next load yields. Both managers come from
 * getInstance, so state a load leaves in them carries into the later steps of the same test.
 */
package com.jalvanex.camera.image.shareimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.jalvanex.camera.R;
import com.jalvanex.camera.adfilter.AdFilterManager;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.filterstore.sticker.AdCloseListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareImageAdManagerTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own set-up
     * MainActivity and an empty heard list.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Listener callbacks are appended in order, so the second test can check the whole sequence as
     * one string.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Reads the newest entry the ad SDK recorded; with nothing recorded the get at index -1
     * throws, so call it only after a show.
     */
    private static String lastStatistic() {
        List<String> statistics = AdSdkApi.getStatistics();
        return statistics.get(statistics.size() - 1);
    }

    @Test
    public void adAfterSavingIsShownOnceInItsDialogAndTheNextLoadFetchesAnew() {
        ShareImageAdManager manager = ShareImageAdManager.getInstance();
        manager.loadAd(activity, true);
        // The assertions below depend on the load's work posted to the main looper having run.
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isAdAvailable());
        manager.showAd(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sample ad", ((TextView) dialog.findViewById(R.id.ad_title)).getText().toString());
        // With no filter switch enabled, the show is recorded as offline, followed by the number
        // 3482 and the share_image placement.
        assertEquals("show offline 3482 " + "share_image", lastStatistic());
        // Showing uses up the ad, so it is no longer reported as available.
        assertFalse(manager.isAdAvailable());
        // A load with false still adds exactly one SDK request at once, before the looper runs.
        int requests = AdSdkApi.getRequests().size();
        manager.loadAd(activity, false);
        assertEquals(requests + 1, AdSdkApi.getRequests().size());
        ShadowLooper.idleMainLooper();

        // With this named switch enabled, the next show is recorded as a show from the SDK and its
        // dialog carries an Install button.
        AdFilterManager.getInstance().enable("FB Native过滤开关");
        manager.loadAd(activity, true);
        ShadowLooper.idleMainLooper();
        manager.showAd(activity);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.ad_download)).getText().toString());
        assertEquals("show sdk 3482 share_image", lastStatistic());
        // Clicking this view in the dialog dismisses it.
        dialog.findViewById(R.id.s3).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sharePageGetsTheInlineAdViewAndItsListenersHearTheLoad() {
        ShareAdManager manager = ShareAdManager.getInstance();
        manager.addListener(new ShareAdManager.AdStateListener() {
            @Override public void onAdFailed() { heard.add("failed"); }
            @Override public void onAdLoaded() { heard.add("loaded"); }
        });
        manager.loadAd(activity, true);
        ShadowLooper.idleMainLooper();
        // After a load with no switch enabled, getAdView still returns a view, the filler one,
        // while hasAd stays false.
        assertTrue(manager.getAdView(activity, null) instanceof ShareImageFillerAdView);
        assertFalse(manager.hasAd());

        AdFilterManager.getInstance().enable("FB Native过滤开关");
        manager.loadAd(activity, false);
        ShadowLooper.idleMainLooper();
        // With the switch enabled, the returned view carries the ad's title, and its close image
        // calls back the given AdCloseListener.
        View view = manager.getAdView(activity, new AdCloseListener() {
            @Override
            public void onAdClose() {
                heard.add("closed");
            }
        });
        assertEquals("Sample ad", ((TextView) view.findViewById(R.id.title)).getText().toString());
        view.findViewById(R.id.ad_close_img).performClick();

        // Enabling the other switch while turning the first off makes this load report a failure
        // to the listener.
        AdFilterManager.getInstance().enable("applovin过滤开关");
        AdFilterManager.getInstance().disable("FB Native过滤开关");
        manager.loadAd(activity, true);
        ShadowLooper.idleMainLooper();
        // The expected order is two loads, the close from the image click, then the failure.
        assertEquals("[loaded, loaded, closed, failed]", heard.toString());
    }
}
