/*
 * Tests the filter detail screen, always reached by tapping a named filter on store page 1 through
 * StoreActivityTest and building the activity from the intent that tap records. The tests cover
 * the title, back with the share panel open, and a download that must appear in FilterLoader's
 * list and survive a dropped FilterLocalStore. They also cover three unlock paths: sharing, paying
 * with coins and buying through billing. openDetail and awaitInFilterList are package-visible
 * helpers, and restart clears the store's static instance by reflection.
 */
package com.jalvanex.camera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.util.PurchaseRecordManager;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.store.activity.StoreActivity;
import com.jalvanex.camera.store.activity.StoreActivityTest;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterDetailsActivityTest {

    /** Opens the detail of the store filter named name from store page 1. */
    static ActivityController<FilterDetailsActivity> openDetail(String name) throws Exception {
        StoreActivity store = StoreActivityTest.openStore(1, name);
        StoreActivityTest.tapItem(store, name);
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller after setup rather than the activity, so a caller can drive the
        // lifecycle later, as the share test does.
        return Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup();
    }

    /** Waits for the filter named name in the editor's and camera's filter list. */
    static FilterInfo awaitInFilterList(String name) throws Exception {
        // Each round rereads the whole list, sleeps 10 ms and advances the looper 100 ms, so 1000
        // rounds allow about 10 s real and 100 s on the looper; null means the filter never
        // appeared.
        for (int i = 0; i < 1000; i++) {
            for (FilterInfo info : FilterLoader.getFilterList(null)) {
                if (name.equals(info.getName())) {
                    return info;
                }
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    @Test
    public void tappingAStoreFilterOpensItsDetail() throws Exception {
        FilterDetailsActivity detail = openDetail("Warm Film").get();
        assertFalse(detail.isFinishing());
        assertEquals("Warm Film", ((TextView) detail.findViewById(R.id.ub)).getText().toString());
    }

    /** Back with the share panel open closes the panel and keeps the screen; the next back leaves it. */
    @Test
    public void backClosesTheSharePanelBeforeTheScreen() throws Exception {
        FilterDetailsActivity detail = openDetail("Warm Film").get();
        detail.findViewById(R.id.uc).performClick();
        // Waits up to 500 rounds for the view under R.id.p9, the panel the click opens, to exist.
        for (int i = 0; i < 500 && detail.findViewById(R.id.p9) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        pressBack(detail);
        assertFalse(detail.isFinishing());
        pressBack(detail);
        assertTrue(detail.isFinishing());
    }

    private static void pressBack(FilterDetailsActivity detail) {
        // Both halves are sent because an activity acts on back only at a key up that follows its
        // own key down.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Drops the filter store the process holds, as a restart of the app does. */
    private static void restart() throws Exception {
        Field instance = FilterLocalStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field leaves no store object in memory, so the find after the second
        // call here must rely on what the download saved.
        instance.set(null, null);
    }

    @Test
    public void downloadPutsTheFilterInTheFilterListAndItStaysAfterARestart() throws Exception {
        // Dropped first as well, so the test does not start from a store left behind by an earlier
        // test.
        restart();
        FilterDetailsActivity detail = openDetail("Cold Steel").get();
        detail.findViewById(R.id.uj).performClick();
        FilterInfo installed = awaitInFilterList("Cold Steel");
        assertTrue(FilterLoader.createFilter(detail, installed) instanceof GPUImageLookupFilter);

        restart();
        assertEquals(installed.getPath(), FilterLocalStore.getInstance().find(installed.getPackageName()).getPath());
    }

    @Test
    public void sharingALockedFilterAndComingBackUnlocksAndDownloadsIt() throws Exception {
        ActivityController<FilterDetailsActivity> controller = openDetail("Retro Pack");
        FilterDetailsActivity detail = controller.get();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.photos";
        shadowOf(detail.getPackageManager()).installPackage(app);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = app.packageName;
        target.activityInfo.name = app.packageName + ".Share";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
        // R.id.ue starts visible and must be gone once the share has unlocked the filter.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ue).getVisibility());

        detail.findViewById(R.id.ue).performClick();
        GridView grid = null;
        for (int i = 0; i < 500 && grid == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            grid = (GridView) detail.findViewById(R.id.p9);
        }
        // Clicks position 0 with a view taken from the grid's own adapter, the one target added
        // above.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(app.packageName, shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());
        controller.pause().stop();
        // The screen stays stopped for 3.1 s of real time before it is restarted and resumed, the
        // leave-and-return the test is named for.
        Thread.sleep(3100);
        controller.restart().resume();
        assertEquals(View.GONE, detail.findViewById(R.id.ue).getVisibility());
        assertTrue(awaitInFilterList("Retro Pack") != null);
    }

    @Test
    public void rewardFilterUnlocksWhenPaidWithCoinsAndDownloads() throws Exception {
        FilterDetailsActivity detail = openDetail("Neon").get();
        // A Google account on the device and a balance of 10000 coins are in place before the
        // unlock click.
        shadowOf(AccountManager.get(detail)).addAccount(new Account("user@example.com", "com.google"));
        TokenCoinApi.getInstance(null).setUserIntegral(10000);
        detail.findViewById(R.id.ue).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.k8).performClick();
        // Waits until the latest dialog is an AlertDialog, which then follows the dialog the first
        // click opened.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(awaitInFilterList("Neon") != null);
    }

    /** Buy in the pay dialog: the billing purchase ends unpaid, and only a paid one records the filter as bought. */
    @Test
    public void buyLaunchesTheBillingPurchaseOfTheFilter() throws Exception {
        String neon = "com.jalvanex.camera.filter.neon";
        FilterDetailsActivity detail = openDetail("Neon").get();
        // The first round buys with nothing queued and must leave Neon unrecorded; the second
        // queues a paid purchase with payNext and must record it.
        for (boolean pay : new boolean[]{false, true}) {
            if (pay) {
                InAppBillingService.payNext(neon);
            }
            detail.findViewById(R.id.ue).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.k_).performClick();
            // A fixed 100 rounds of 10 ms and a looper run, with no condition, since the first
            // round expects nothing to change.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(pay, PurchaseRecordManager.getInstance().isFilterPurchased(neon));
        }
        // Clears the owned mark so later tests that open Neon do not find it already owned.
        InAppBillingService.setOwned(neon, false);
    }
}
