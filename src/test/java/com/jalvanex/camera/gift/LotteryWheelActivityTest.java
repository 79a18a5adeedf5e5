/*
 * Robolectric tests for LotteryWheelActivity against the local prize server. openAndSpin starts
 * the server, builds the wheel from its manifest Intent and runs the wheel's own first spin to
 * rest. Each test first raises AppSettings' lottery count to choose which spin of the day this is.
 * It then checks the wheel's resting angle and what the prize does: a filter download, a gift card
 * saved as a picture, an ad, or a refusal of further spins.
 */
package com.jalvanex.camera.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.evrotia.commerce.ad.AdSdkApi;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.filterstore.download.DownloadManager;
import com.jalvanex.camera.image.TestMedia;
import com.jalvanex.camera.media.DynamicMediaUtil;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LotteryWheelActivityTest {

    /**
     * Opens the wheel by the Intent the manifest registers it under (no screen of the app opens it),
     * with the prize server running, and lets its own first spin ask the server and come to rest.
     * Frames wait for the clock while the server answers, so the wheel stops after the answer, as the
     * spin's 2.4 s leave it time to; left free, they turn the wheel to its stop before the answer.
     */
    static LotteryWheelActivity openAndSpin() throws Exception {
        LocalServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, LotteryWheelActivity.class.getName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        // The wait below ends once the spin has raised the lottery count above this value.
        int before = AppSettings.getLotteryCount();
        ShadowChoreographer.setPaused(true);
        LotteryWheelActivity wheel = Robolectric.buildActivity(LotteryWheelActivity.class, intent).setup().get();
        // A first 100 ms with frames paused lets the activity start its spin and send the request.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TestMedia.idleUntil(() -> AppSettings.getLotteryCount() > before);
        // Once the count has risen, frames run again: 100 ms restarts them, then 6 s covers the
        // 2.4 s spin with room to spare.
        ShadowChoreographer.setPaused(false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return wheel;
    }

    @Test
    public void firstSpinLandsOnAndShowsTheFilterTheServerAwards() throws Exception {
        LotteryWheelActivity wheel = openAndSpin();
        // Rotation is taken modulo 360 because the view's rotation can pass a full turn; this
        // prize is expected to rest at 270 degrees.
        assertEquals(270f, wheel.findViewById(R.id.a6f).getRotation() % 360, 0f);
        assertTrue(wheel.findViewById(R.id.a6c).isShown());
        wheel.findViewById(R.id.a6c).performClick();
        String pkg = "com.jalvanex.camera.filter.mono";
        // The download starts on the click itself and is then awaited until it leaves the
        // downloading state.
        assertEquals(DownloadManager.STATE_DOWNLOADING, DownloadManager.getInstance().getState(pkg));
        TestMedia.idleUntil(() -> DownloadManager.getInstance().getState(pkg) != DownloadManager.STATE_DOWNLOADING);
        assertEquals(DownloadManager.STATE_DONE, DownloadManager.getInstance().getState(pkg));
        assertEquals(123, shadowOf(wheel).getResultCode());
        assertEquals(pkg, shadowOf(wheel).getResultIntent().getStringExtra("extra_package_name"));
        assertTrue(wheel.isFinishing());
    }

    @Test
    public void secondSpinOfTheDayWinsAGiftCardThatSavesAsPicture() throws Exception {
        // One earlier spin makes openAndSpin's spin the second of the day.
        AppSettings.increaseLotteryCount();
        LotteryWheelActivity wheel = openAndSpin();
        assertEquals(180f, wheel.findViewById(R.id.a6f).getRotation() % 360, 0f);
        wheel.findViewById(R.id.a6a).performClick();
        File dir = new File(DynamicMediaUtil.getSaveDirectory());
        // The toast marks the end of the save, and only after it is the save directory checked for
        // a PCamera- PNG.
        TestMedia.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(wheel.getString(R.string.jp), ShadowToast.getTextOfLatestToast());
        assertTrue(dir.list((d, name) -> name.startsWith("PCamera-") && name.endsWith(".png")).length > 0);
        assertFalse(wheel.findViewById(R.id.a6a).isShown());
    }

    @Test
    public void adPrizeShowsAnAdAfterThreeSeconds() throws Exception {
        // Three earlier spins make openAndSpin's spin the fourth of the day.
        for (int i = 0; i < 3; i++) {
            AppSettings.increaseLotteryCount();
        }
        LotteryWheelActivity wheel = openAndSpin();
        // The ad comes after a 3 s delay, so another 4 s are idled before the dialog is checked.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The ad statistics must contain a show entry tagged with the lottery entrance.
        assertTrue(AdSdkApi.getStatistics().contains("show offline 3480 " + AdConstants.ENTRANCE_LOTTERY));
    }

    @Test
    public void spinIsRefusedOnceTheDaysSpinsAreUsedUp() throws Exception {
        // Four earlier spins, then openAndSpin raises the count to 5; the later spin attempt is
        // refused, as the count still at 5 after 6 s confirms.
        for (int i = 0; i < 4; i++) {
            AppSettings.increaseLotteryCount();
        }
        LotteryWheelActivity wheel = openAndSpin();
        wheel.findViewById(R.id.a6b).performClick();
        wheel.findViewById(R.id.a6d).performClick();
        int wait = AppSettings.getLotteryWaitMinutes();
        assertTrue(wait > 0);
        // The refusal toast uses one string when more than one minute remains and another for a
        // single minute, each formatted with the minutes.
        assertEquals(wheel.getString(wait > 1 ? R.string.l_ : R.string.l9, wait), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(5, AppSettings.getLotteryCount());
    }
}
