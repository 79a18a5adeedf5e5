/*
 * Saves an int, a string and a boolean through PrefsHelper's static methods, reads them back, and
 * checks the defaults for a key that was never saved.
 */
package com.jalvanex.camera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    @Test
    public void savesAndReadsValuesWithDefaults() {
        PrefsHelper.saveInt("count", 3);
        PrefsHelper.saveString("name", "pip");
        PrefsHelper.saveBoolean("flag", true);
        assertEquals(3, (int) PrefsHelper.getInt("count", 0));
        assertEquals("pip", PrefsHelper.getString("name"));
        assertTrue(PrefsHelper.getBoolean("flag"));
        // For an unsaved key, getInt returns the given default, getString the empty string and
        // getBoolean false.
        assertEquals(5, (int) PrefsHelper.getInt("other", 5));
        assertEquals("", PrefsHelper.getString("other"));
        assertFalse(PrefsHelper.getBoolean("other"));
    }
}
