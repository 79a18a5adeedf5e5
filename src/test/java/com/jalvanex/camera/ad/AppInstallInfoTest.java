/*
 * Checks that AppInstallInfo.getInstallDays counts days from the package's first install time,
 * with the install day counted as day 1.
 */
package com.jalvanex.camera.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallInfoTest {
    /**
     * Moves the shadow package's firstInstallTime back by the given hours. For example, 10 hours
     * is 36,000,000 ms before now.
     */
    private void installedHoursAgo(long hours) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - hours * 3600 * 1000;
    }

    @Test
    public void installDaysCountFromFirstInstall() {
        // 10 hours gives 1, exactly 24 gives 2, and 50 gives 3, so the result is the number of
        // whole days elapsed plus one.
        installedHoursAgo(10);
        assertEquals(1, AppInstallInfo.getInstallDays());
        installedHoursAgo(24);
        assertEquals(2, AppInstallInfo.getInstallDays());
        installedHoursAgo(50);
        assertEquals(3, AppInstallInfo.getInstallDays());
    }
}
