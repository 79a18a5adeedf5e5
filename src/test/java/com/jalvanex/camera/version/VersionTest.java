/*
 * Checks how AppVersion and ResourceVersion get their numbers: from raw resources by default, with
 * AppVersion saving its code into AppSettings, and a code already saved in AppSettings taking
 * precedence. The static cache fields of both classes are set to -1 before each test so earlier
 * reads cannot carry over.
 */
package com.jalvanex.camera.version;

import static org.junit.Assert.assertEquals;

import com.jalvanex.camera.utils.AppSettings;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    @Before
    public void clearCaches() throws Exception {
        for (Class<?> c : new Class<?>[]{AppVersion.class, ResourceVersion.class}) {
            // The two classes keep their cache under different static int field names, set here
            // through reflection with a null target.
            Field f = c.getDeclaredField(c == AppVersion.class ? "cachedVersion" : "cachedValue");
            f.setAccessible(true);
            f.setInt(null, -1);
        }
    }

    @Test
    public void versionsComeFromRawResourcesAndAppVersionIsSaved() {
        assertEquals("210", AppVersion.getVersionString());
        // Reading the version string also stores 210 as the saved version code.
        assertEquals(210, AppSettings.getSavedVersionCode());
        assertEquals(1, ResourceVersion.getVersionCode());
    }

    @Test
    public void savedVersionCodeWinsOverRawResource() {
        // A code saved before any read overrides the raw resource's 210, and with 11102 isUnlocked
        // reports true.
        AppSettings.setSavedVersionCode(11102);
        assertEquals(11102, AppVersion.getVersionCode());
        assertEquals(true, AppVersion.isUnlocked());
    }
}
