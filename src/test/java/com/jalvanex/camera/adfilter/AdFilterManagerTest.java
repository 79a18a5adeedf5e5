/*
 * Drives AdFilterManager through a running MainActivity. Taps counted by onTapCount open a dialog
 * of filter switches only when six come close enough together. A switch ticked there must narrow
 * the next card ad request made by AdManager2. The request is read back from
 * AdSdkApi.getRequests(), and the load result reaches the test through the listener into the
 * loaded field.
 */
package com.jalvanex.camera.adfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSet;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.camera.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdFilterManagerTest {
    /**
     * Set by onAdInfoFinish. It stays null until the card ad load reports its result.
     */
    private AdModuleInfoBean loaded;

    @Test
    public void sixQuickTapsOpenTheFiltersAndATickedNetworkRestrictsTheNextRequest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        AdFilterManager manager = AdFilterManager.getInstance();
        for (int i = 0; i < 5; i++) {
            manager.onTapCount(activity, handler);
        }
        // After five taps, 700 ms pass, so the sixth tap starts a new run and no dialog may appear
        // yet.
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        manager.onTapCount(activity, handler);
        assertNull("taps too far apart start again", ShadowDialog.getLatestDialog());
        // These five taps follow the one above with no pause. That makes six in quick succession,
        // which must open the dialog.
        for (int i = 0; i < 5; i++) {
            manager.onTapCount(activity, handler);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ListView list = ((AlertDialog) dialog).getListView();
        int fbNative = -1;
        // The item is found by its label, not by its position, so reordering the list does not
        // break the test. If several items match, the last one wins.
        for (int i = 0; i < list.getCount(); i++) {
            if ("FB Native过滤开关".equals(list.getItemAtPosition(i))) {
                fbNative = i;
            }
        }
        list.performItemClick(null, fbNative, fbNative);
        assertTrue(manager.isEnabled("FB Native过滤开关"));

        AdManager2.getInstance().loadCardNativeAd(new AdSdkManager.ILoadAdvertDataListener() {
            @Override public void onAdInfoFinish(boolean ok, AdModuleInfoBean bean) { loaded = bean; }
            @Override public void onAdImageFinish(AdModuleInfoBean bean) { }
            @Override public void onAdFail(int code) { }
            @Override public void onAdShowed(Object o) { }
            @Override public void onAdClicked(Object o) { }
            @Override public void onAdClosed(Object o) { }
        });
        // Runs the work the load posted, so the request is recorded and the listener is called
        // before the checks.
        ShadowLooper.idleMainLooper();
        // The newest request is the one loadCardNativeAd made. With one switch ticked, it must
        // offer exactly one ad type (type 2, subtype 3), and the ad delivered must be a Facebook
        // SDK NativeAd.
        List<AdSet.AdType> types = AdSdkApi.getRequests().get(AdSdkApi.getRequests().size() - 1)
                .supportAdTypeArray.getAdTypes();
        assertEquals(1, types.size());
        assertEquals(2, types.get(0).type);
        assertEquals(3, types.get(0).subType);
        assertTrue(loaded.getSdkAdSourceAdInfoBean().getAdViewList().get(0).getAdObject()
                instanceof com.facebook.ads.NativeAd);
    }
}
