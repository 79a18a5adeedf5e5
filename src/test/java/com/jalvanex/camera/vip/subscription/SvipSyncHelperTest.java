package com.jalvanex.camera.vip.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.stubs.LocalServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SvipSyncHelperTest {
    private static final String MONTHLY = "com.jalvanex.camera.subst.monthlyvip";
    private static final String YEARLY = "com.jalvanex.camera.subst.yearlyvip";
    private static final long DAY = SvipSyncHelper.ONE_DAY_TIME;

    @Test
    public void dailyRefreshRunsOnceADayAndBillingAnswersUnpaid() throws Exception {
        LocalServer.start();
        SubscriptionManager.setSku(MONTHLY);
        SubscriptionManager.setSynced(false);

        SvipSyncHelper.getInstance().refreshDaily();
        ShadowLooper.idleMainLooper();
        assertTrue(SubscriptionManager.isSynced());
        assertTrue(System.currentTimeMillis() - SubscriptionManager.getLastCheckTime() < 5000);
        assertFalse(SubscriptionManager.isSubscribed());
        assertTrue(AdEligibility.canShowAds());
        SharedPreferences coins = CameraApp.getApplication().getSharedPreferences("coin_prices", 0);
        for (int i = 0; i < 800 && !coins.contains("11"); i++) Thread.sleep(25);
        assertEquals(25000, coins.getInt("11", 0));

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
        CameraApp.getApplication().getSharedPreferences("svip_subscription", 0).edit()
                .putString("active_sku", MONTHLY).putString("token", token.toString()).putString("receipt", "r1").commit();
        SubscriptionManager.setSku(YEARLY);
        SubscriptionManager.setLastDeductionTime(now - 40 * DAY);

        SvipSyncHelper.getInstance().processDeduction();
        assertEquals(YEARLY, SubscriptionManager.getSku());
        assertEquals(now - 10 * DAY, SubscriptionManager.getLastDeductionTime(), 5000);
        List<String> lines = StatisticsManager.getInstance(CameraApp.getApplication()).getLines();
        assertTrue(lines.get(0), lines.get(0).matches("59\\|\\|.*\\|\\|727\\|\\|" + YEARLY + "\\|\\|j005\\|\\|1\\|\\|.*\\|\\|r1\\|\\|.*"));

        SubscriptionManager.setLastDeductionTime(now - 5 * DAY);
        SvipSyncHelper.getInstance().processDeduction();
        assertEquals(now - 5 * DAY, SubscriptionManager.getLastDeductionTime());
        assertEquals(1, StatisticsManager.getInstance(CameraApp.getApplication()).getLines().size());
    }
}
