package com.jalvanex.camera.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipMainActivityTest {

    /** Opens the screen by the Intent the manifest registers it under. */
    private VipMainActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(context, VipMainActivity.class.getName()).putExtra("enter_name", 1);
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        VipMainActivity vip = Robolectric.buildActivity(VipMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return vip;
    }

    @Test
    public void opensByIntentAndShowsPlanPrices() {
        VipMainActivity vip = open();
        assertEquals("$9.99", ((TextView) vip.findViewById(R.id.alc)).getText().toString());
        assertEquals("$3.99", ((TextView) vip.findViewById(R.id.alk)).getText().toString());
        assertEquals("$2.99", ((TextView) vip.findViewById(R.id.alg)).getText().toString());
    }

    @Test
    public void buyingVipEndsUnpaid() throws Exception {
        LocalServer.start();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("user@example.com", "com.google"));
        PrefsHelper.saveBoolean("permission_vip_upload_gmail", true);
        VipMainActivity vip = open();
        ((CheckBox) vip.findViewById(R.id.adl)).setChecked(true);
        vip.findViewById(R.id.al9).performClick();
        String failed = vip.getString(R.string.q8);
        for (int i = 0; i < 3000 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(CameraSettings.isVipUser());
    }
}
