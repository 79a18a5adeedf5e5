/*
 * Robolectric tests of the coin purchase dialog opened by CoinPurchaseController. Each test sets
 * the TokenCoinApi balance, opens the dialog and waits until the server's prices fill its cards.
 * It then clicks through and checks the listener's outcome, the balance and the VIP state. The
 * listener writes into results, and JUnit makes a fresh instance per test, so each test sees only
 * the callbacks of its own flow.
 */
package com.jalvanex.camera.vip.subscription.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ui.SvipDialog;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;
import com.jalvanex.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseControllerTest {
    private final StringBuilder results = new StringBuilder();

    /** Opens the coin purchase as its callers do and waits for the server's prices in the cards. */
    private Dialog openCoinPurchase(Activity activity) throws Exception {
        LocalServer.start();
        new CoinPurchaseController(activity, new CoinPurchaseController.CoinPurchaseListener() {
            public void onPurchaseSuccess() { results.append("success"); }
            public void onPurchaseFailed() { results.append("failed"); }
            public void onPurchaseCancel() { results.append("cancel"); }
        }, 1).showPurchase();
        Dialog coins = null;
        // The last SvipDialog among the shown dialogs is taken as the coin dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SvipDialog) coins = d;
        }
        // The aeb text stays 0 until the prices arrive; this polls up to 3000 times 10 ms, 30
        // seconds in all, idling the main looper each turn so a posted update can land.
        for (int i = 0; i < 3000 && "0".contentEquals(((TextView) coins.findViewById(R.id.aeb)).getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return coins;
    }

    @Test
    public void showsServerPricesAndZeroBalanceIsRefused() throws Exception {
        TokenCoinApi.getInstance(null).setUserIntegral(0);
        Dialog coins = openCoinPurchase(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("3000", ((TextView) coins.findViewById(R.id.ae7)).getText().toString());
        assertEquals("25000", ((TextView) coins.findViewById(R.id.aeb)).getText().toString());
        // With a balance of 0, pressing aei must end in failure, close the dialog and grant no
        // VIP.
        coins.findViewById(R.id.aei).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("failed", results.toString());
        assertFalse(coins.isShowing());
        assertFalse(SubscriptionManager.isVip());
    }

    @Test
    public void balanceBuysChosenPlanAfterConfirm() throws Exception {
        TokenCoinApi.getInstance(null).setUserIntegral(10000);
        Dialog coins = openCoinPurchase(Robolectric.buildActivity(Activity.class).setup().get());
        // aed picks a plan, aei asks to buy it, and the alert's positive button confirms.
        coins.findViewById(R.id.aed).performClick();
        coins.findViewById(R.id.aei).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("success", results.toString());
        // 10000 - 2000 means the chosen plan cost 8000 coins.
        assertEquals(2000, TokenCoinApi.getInstance(null).getUserIntegral());
        assertTrue(SubscriptionManager.isVip());
    }
}
