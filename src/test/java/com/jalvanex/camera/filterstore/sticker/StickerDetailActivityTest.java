/*
 * Tests the sticker detail screen, each time reached by tapping a named pack on store page 2
 * through StoreActivityTest and building the activity from the recorded intent. It checks the
 * title and that the download button installs the pack into LocalStickerRegistry. It also checks
 * that a download shows the ad dialog next to a progress dialog, and that tapping a sticker opens
 * a popup holding a StickerFillerAdView.
 */
package com.jalvanex.camera.filterstore.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.util.LocalStickerRegistry;
import com.jalvanex.camera.image.TestMedia;
import com.jalvanex.camera.store.activity.StoreActivity;
import com.jalvanex.camera.store.activity.StoreActivityTest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest {
    @Test
    public void tappingAStoreStickerOpensItsDetail() throws Exception {
        StoreActivity store = StoreActivityTest.openStore(2, "Cats");
        StoreActivityTest.tapItem(store, "Cats");
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), intent.getComponent().getClassName());
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals("Cats", ((TextView) detail.findViewById(R.id.tm)).getText().toString());
    }

    @Test
    public void downloadButtonInstallsTheStickerPack() throws Exception {
        StoreActivity store = StoreActivityTest.openStore(2, "Hats");
        StoreActivityTest.tapItem(store, "Hats");
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.u_).performClick();
        // Polls the registry for up to 1000 rounds of a 10 ms sleep and a 100 ms looper advance,
        // about 10 s real; the assertion after the loop is what fails if the pack never lands.
        for (int i = 0; i < 1000 && LocalStickerRegistry.getInstance().find("com.jalvanex.camera.sticker.hats", 1) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(LocalStickerRegistry.getInstance().find("com.jalvanex.camera.sticker.hats", 1));
    }

    /**
     * Builds the activity through setup the same way the first two tests do inline, then runs the
     * looper once more before the ad tests look at the screen.
     */
    private static ActivityController<StickerDetailActivity> openDetail(String name) throws Exception {
        StoreActivity store = StoreActivityTest.openStore(2, name);
        StoreActivityTest.tapItem(store, name);
        ActivityController<StickerDetailActivity> detail = Robolectric.buildActivity(StickerDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper(); // the ad SDK answers after the load call
        return detail;
    }

    @Test
    public void downloadShowsTheAdBesideItsProgress() throws Exception {
        ActivityController<StickerDetailActivity> detail = openDetail("Hats");
        detail.get().findViewById(R.id.u_).performClick();
        // The ad is the latest dialog while the first shown is the ProgressDialog, so the progress
        // opens before the ad and both must stay showing.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("Sample ad", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        assertTrue(ad.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
        detail.pause().stop().destroy(); // leaves the download listeners
    }

    @Test
    public void tappedStickerShowsTheDetailAd() throws Exception {
        StickerDetailActivity detail = openDetail("Cats").get();
        GridView grid = detail.findViewById(R.id.ti);
        // A null view is passed; only position 0, the first sticker in the grid, is needed to open
        // the popup.
        grid.performItemClick(null, 0, 0);
        // Read from the application's shadow, which records the most recent PopupWindow shown.
        android.widget.PopupWindow popup = shadowOf(detail.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // TestMedia.find gathers views of the given class inside a view; the first
        // StickerFillerAdView must carry the ad title in its first TextView.
        StickerFillerAdView ad = TestMedia.find(popup.getContentView(), StickerFillerAdView.class).get(0);
        assertEquals("Sample ad", TestMedia.find(ad, TextView.class).get(0).getText().toString());
    }
}
