/*
 * Checks that the AdNotificationManager notification runs only while the user is not a VIP and
 * notifications are not disabled. One test flips two stored flags in turn, calls a different
 * manager entry point each time (refreshNotification, initialize, updateNotification), and reads
 * a_2.isRunning() after each call.
 */
package com.jalvanex.camera.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.commerce.notification.a.a_2;
import com.jalvanex.camera.CameraApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNotificationManagerTest {
    @Test
    public void notificationsRunOnlyWhileAdsAreAllowedAndNotificationsAreOn() {
        // The app start (CameraApp) has initialized it: ads are allowed, so it runs.
        assertTrue(a_2.isRunning());

        // commit() writes synchronously, so the flag is already stored when the manager is called
        // on the next line.
        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit()
                .putBoolean("pref_vip_user", true).commit();
        AdNotificationManager.getInstance().refreshNotification(CameraApp.getApplication());
        assertFalse(a_2.isRunning());

        PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit()
                .putBoolean("pref_vip_user", false).commit();
        AdNotificationManager.getInstance().initialize(CameraApp.getApplication());
        assertTrue(a_2.isRunning());

        // This flag lives in the separate "app_config" file, not the default preferences. The VIP
        // flag was reset above, so only this flag can account for the stop.
        CameraApp.getApplication().getSharedPreferences("app_config", 0).edit()
                .putBoolean("notification_disabled", true).commit();
        AdNotificationManager.getInstance().updateNotification(CameraApp.getApplication());
        assertFalse(a_2.isRunning());
    }
}
