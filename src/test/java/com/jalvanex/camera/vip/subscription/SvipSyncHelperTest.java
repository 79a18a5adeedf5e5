/*
 * Robolectric tests of the VIP subscription upkeep in SvipSyncHelper, checked through
 * SubscriptionManager's state, the app's shared preferences and the statistics lines. The daily
 * refresh runs twice on one day while the billing stub owns nothing, so the second run must change
 * nothing. Deduction processing is given a stored monthly purchase and a chosen last deduction
 * time. A paid season purchase is followed by a paid yearly one, each bought through
 * SubscriptionHelper by the buy helper.
 */
package com.jalvanex.camera.vip.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.vending.billing.InAppBillingService;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.stubs.LocalServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SvipSyncHelperTest {
    private static final String MONTHLY = "com.jalvanex.camera.subst.monthlyvip";
    private static final String YEARLY = "com.jalvanex.camera.subst.yearlyvip";
    private static final String SEASON = "com.jalvanex.camera.subst.seasonvip";
    private static final long DAY = SvipSyncHelper.ONE_DAY_TIME;

    @Test
    public void dailyRefreshRunsOnceADayAndBillingAnswersUnpaid() throws Exception {
        LocalServer.start();
        SubscriptionManager.setSku(MONTHLY);
        SubscriptionManager.setActiveSku(MONTHLY);
        SubscriptionManager.setSynced(false);

        SvipSyncHelper.getInstance().refreshDaily();
        ShadowLooper.idleMainLooper();
        assertTrue(SubscriptionManager.isSynced());
        // This run must have set the last check time within 5 seconds of now.
        assertTrue(System.currentTimeMillis() - SubscriptionManager.getLastCheckTime() < 5000);
        // The billing stub owns no sku, so the refresh finds nothing paid: the user is not
        // subscribed and ads stay allowed.
        assertFalse(SubscriptionManager.isSubscribed());
        assertTrue(AdEligibility.canShowAds());
        SharedPreferences coins = CameraApp.getApplication().getSharedPreferences("coin_prices", 0);
        // Idling the main looper does not bring the coin prices, so this polls for key 11 up to
        // 800 times 25 ms, 20 seconds in all.
        for (int i = 0; i < 800 && !coins.contains("11"); i++) Thread.sleep(25);
        assertEquals(25000, coins.getInt("11", 0));

        // A second refresh on the same day must be skipped, so the synced flag reset here stays
        // false and the last check time stays as it was.
        SubscriptionManager.setSynced(false);
        long checked = SubscriptionManager.getLastCheckTime();
        SvipSyncHelper.getInstance().refreshDaily();
        ShadowLooper.idleMainLooper();
        assertFalse(SubscriptionManager.isSynced());
        assertEquals(checked, SubscriptionManager.getLastCheckTime());
    }

    @Test
    public void elapsedPeriodIsReportedAndItsOverrunCarriedIntoTheNewSku() throws Exception {
        long now = System.currentTimeMillis();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 100; i++) token.append('t');
        // The stored purchase is monthly with receipt r1 while the current sku is yearly, so the
        // elapsed period is reported under the new sku.
        CameraApp.getApplication().getSharedPreferences("svip_subscription", 0).edit()
                .putString("active_sku", MONTHLY).putString("token", token.toString()).putString("receipt", "r1").commit();
        SubscriptionManager.setSku(YEARLY);
        SubscriptionManager.setLastDeductionTime(now - 40 * DAY);

        SvipSyncHelper.getInstance().processDeduction();
        assertEquals(YEARLY, SubscriptionManager.getSku());
        // With a 30-day monthly period, as these numbers imply, 40 elapsed days leave a 10-day
        // overrun, so the new period counts from 10 days ago; 5 seconds allow for run time.
        assertEquals(now - 10 * DAY, SubscriptionManager.getLastDeductionTime(), 5000);
        List<String> lines = StatisticsManager.getInstance(CameraApp.getApplication()).getLines();
        // The report is one line of ||-separated fields holding the new sku and the receipt r1;
        // the line itself is the failure message.
        assertTrue(lines.get(0), lines.get(0).matches("59\\|\\|.*\\|\\|727\\|\\|" + YEARLY + "\\|\\|j005\\|\\|1\\|\\|.*\\|\\|r1\\|\\|.*"));

        // Only 5 days have passed, less than a period, so the time stays unchanged and no second
        // line is written.
        SubscriptionManager.setLastDeductionTime(now - 5 * DAY);
        SvipSyncHelper.getInstance().processDeduction();
        assertEquals(now - 5 * DAY, SubscriptionManager.getLastDeductionTime());
        assertEquals(1, StatisticsManager.getInstance(CameraApp.getApplication()).getLines().size());
    }

    /** Buys the sku as the VIP screens do, with billing told by this test that the purchase is paid. */
    private static void buy(Activity activity, final String sku) {
        // Without this the billing stub's buy answers as cancelled by the user.
        InAppBillingService.payNext(sku);
        // The one-element array lets the callback reach the helper while it is still being
        // constructed, since the anonymous class cannot read a local variable from its own
        // initializer.
        final SubscriptionHelper[] helper = new SubscriptionHelper[1];
        helper[0] = new SubscriptionHelper(activity, new SubscriptionHelper.Callback(activity) {
            public void onSetupFinished(boolean success) { helper[0].purchase(sku, true); }
            public void onPurchaseSuccess(String productId, boolean isSub) { }
            public void onPurchaseFailed(String productId) { }
        }, 0);
        helper[0].startSetup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paidSeasonThenYearlyCarriesTheUnusedSeasonDaysOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            buy(activity, SEASON);
            assertEquals(SEASON, SubscriptionManager.getActiveSku());
            // Moving the season's last deduction 30 days back leaves 60 of its 90 days unused when
            // the yearly plan is bought.
            SubscriptionManager.setLastDeductionTime(System.currentTimeMillis() - 30 * DAY);
            buy(activity, YEARLY);
            assertTrue(SubscriptionManager.isSubscribed());
            assertEquals(YEARLY, SubscriptionManager.getSku());
            // 60 unused of 90 days at 14.97 are worth 9.98, which buys 9.98 / 35.88 of a year.
            long left = SubscriptionManager.getLastDeductionTime() + 365 * DAY - System.currentTimeMillis();
            // Solving the line above, the deduction time lies 365 - 101.5 = 263.5 days back; the
            // tolerance is a tenth of a day, 2.4 hours.
            assertEquals(101.5 * DAY, left, DAY / 10);
        } finally {
            // The billing stub keeps owned skus in a static list, so both are released here to
            // keep later tests from finding them owned.
            InAppBillingService.setOwned(SEASON, false);
            InAppBillingService.setOwned(YEARLY, false);
        }
    }
}
