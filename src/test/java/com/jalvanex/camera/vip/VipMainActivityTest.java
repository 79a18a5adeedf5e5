/*
 * Exercises the VIP screen under Robolectric: opening it by its manifest intent, its rows and plan
 * prices, buying and restoring through InAppBillingService with a Google account added to the
 * shadow AccountManager, the SVIP subscription and coin paths, and the agreement link and back
 * key. Flows that reach the network start LocalServer and poll the main looper in 10 ms steps, up
 * to 3000 rounds, until a toast, dialog or text changes. Assertions read toasts, dialogs, started
 * intents and the VIP flags in CameraSettings and SubscriptionManager.
 */
package com.jalvanex.camera.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.ui.SvipDialog;
import com.jalvanex.camera.vip.subscription.SVipActivity;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.stubs.LocalServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipMainActivityTest {

    /** Opens the screen by the Intent the manifest registers it under. */
    private VipMainActivity open() {
        // The intent names the class directly with an enter_name extra of 1; resolveActivity fails
        // the test if the manifest does not declare the screen, and one looper idle lets posted
        // work run before views are read.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(context, VipMainActivity.class.getName()).putExtra("enter_name", 1);
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        VipMainActivity vip = Robolectric.buildActivity(VipMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return vip;
    }

    @Test
    public void opensByIntentAndShowsEachRowsNameAndPlanPrices() {
        VipMainActivity vip = open();
        // Pairs each row's container id with the label string it must show.
        int[][] rows = {{R.id.al3, R.string.vip_row_account}, {R.id.al9, R.string.vip_row_vip},
                {R.id.ali, R.string.vip_row_filter}, {R.id.ale, R.string.vip_row_ads}, {R.id.aln, R.string.vip_row_svip}};
        for (int[] row : rows) {
            ArrayList<View> names = new ArrayList<>();
            vip.findViewById(row[0]).findViewsWithText(names, vip.getString(row[1]), View.FIND_VIEWS_WITH_TEXT);
            // Each label must be found exactly once in its row, be shown and be at least one line
            // tall, so a missing, duplicated or clipped label fails with the label text as the
            // message.
            assertTrue(vip.getString(row[1]), names.size() == 1 && names.get(0).isShown()
                    && names.get(0).getHeight() >= ((TextView) names.get(0)).getLineHeight());
        }
        assertEquals("$9.99", ((TextView) vip.findViewById(R.id.alc)).getText().toString());
        assertEquals("$3.99", ((TextView) vip.findViewById(R.id.alk)).getText().toString());
        assertEquals("$2.99", ((TextView) vip.findViewById(R.id.alg)).getText().toString());
    }

    @Test
    public void buyingVipEndsUnpaid() throws Exception {
        LocalServer.start();
        // A com.google account and the saved permission_vip_upload_gmail flag are both in place
        // before the screen opens.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));
        PrefsHelper.saveBoolean("permission_vip_upload_gmail", true);
        VipMainActivity vip = open();
        ((CheckBox) vip.findViewById(R.id.adl)).setChecked(true);
        vip.findViewById(R.id.al9).performClick();
        String failed = vip.getString(R.string.q8);
        // Polls until the R.string.q8 toast appears; the purchase ends unpaid, so the user must
        // not become VIP.
        for (int i = 0; i < 3000 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(CameraSettings.isVipUser());
    }

    @Test
    public void restoreAfterConsentFindsTheOwnedVip() throws Exception {
        LocalServer.start();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));
        // Marks the combo product as owned; the finally block clears it so later tests see it
        // unowned.
        InAppBillingService.setOwned("com.jalvanex.camera.combo.normal", true);
        try {
            VipMainActivity vip = open();
            ((CheckBox) vip.findViewById(R.id.adl)).setChecked(true);
            vip.findViewById(R.id.am4).performClick();
            // The positive button of the consent dialog starts the restore, whose progress dialog
            // is then the latest dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Dialog recover = ShadowDialog.getLatestDialog();
            // Waits until the restore dialog closes, which marks the restore as finished.
            for (int i = 0; i < 3000 && recover.isShowing(); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(recover.isShowing());
            assertTrue(CameraSettings.isVipUser());
            assertEquals(View.VISIBLE, vip.findViewById(R.id.ald).getVisibility());
        } finally {
            InAppBillingService.setOwned("com.jalvanex.camera.combo.normal", false);
        }
    }

    @Test
    public void svipRowOffersASubscriptionThatEndsUnpaidOrCoinsThatFailWithoutBalance() throws Exception {
        LocalServer.start();
        // A coin balance of 0 makes the coin purchase fail.
        TokenCoinApi.getInstance(null).setUserIntegral(0);
        VipMainActivity vip = open();
        vip.findViewById(R.id.aln).performClick();
        Intent intent = shadowOf(vip).getNextStartedActivity();
        SVipActivity svip = Robolectric.buildActivity(SVipActivity.class, intent).setup().get();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button tries the subscription, which fails with a toast and leaves no
        // subscription.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(svip.getString(R.string.store_subscription_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(SubscriptionManager.isSubscribed());
        // An AlertDialog button dismisses the dialog, so the offer is shown again before its
        // neutral button opens the coin dialog.
        offer.show();
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The coin dialog is picked out by type among all dialogs shown so far.
        Dialog coins = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SvipDialog).findFirst().get();
        for (int i = 0; i < 3000 && "0".contentEquals(((TextView) coins.findViewById(R.id.aeb)).getText()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        coins.findViewById(R.id.aei).performClick();
        ShadowLooper.idleMainLooper();
        // Paying with no balance ends with the R.string.lg toast.
        assertEquals(svip.getString(R.string.lg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementLinkOpensTheAgreementAndBackGoesToTheMainScreen() {
        VipMainActivity vip = open();
        TextView agreement = (TextView) vip.findViewById(R.id.adm);
        Spanned text = (Spanned) agreement.getText();
        // The agreement text is a Spanned; calling its first ClickableSpan directly stands in for
        // a tap on the link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent page = shadowOf(vip).getNextStartedActivity();
        assertEquals(VipAgreeActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("show_loading", false));
        // Back on this screen starts MainActivity and finishes, rather than only closing.
        vip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(vip.isFinishing());
    }
}
