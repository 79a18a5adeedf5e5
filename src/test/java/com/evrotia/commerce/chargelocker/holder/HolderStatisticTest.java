/*
 * Robolectric tests for the charge-locker holder code. One test checks that the upload calls hand
 * the statistics SDK formatted lines joined with "||". The other checks HolderProduct.check
 * against package names and versions. The SDK comes from getInstance, so lines from both uploads
 * pile up in one list, and the test reads them by index.
 */
package com.evrotia.commerce.chargelocker.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolderStatisticTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> linesAfter(int count) throws Exception {
        StatisticsManager sdk = StatisticsManager.getInstance(context);
        // Waits without failing, at most 800 sleeps of 25 ms, about 20 s. If fewer than count
        // lines arrive, the short list comes back and the get() that follows throws.
        for (int i = 0; i < 800 && sdk.getLines().size() < count; i++) Thread.sleep(25);
        return sdk.getLines();
    }

    @Test
    public void holderAndShowLinesReachTheStatisticsSdk() throws Exception {
        HolderBaseSeq103OperationStatistic.uploadChargeLockerHolder(context, "com.jb.gosms", "bar", true);
        assertEquals("455||com.jb.gosms||right_show||1||bar||null||1||null||null||null", linesAfter(1).get(0));

        HolderBaseSeq103OperationStatistic.uploadChargeLockerHolderShow(context, "com.jb.emoji.gokeyboard", "bar");
        // The second line starts with a number that is matched only as digits, while the first
        // line is compared exactly. Index 1 relies on the first upload's line still being first.
        String keyboard = linesAfter(2).get(1);
        assertTrue(keyboard, keyboard.matches(
                "\\d+\\|\\|455\\|\\|com.jb.emoji.gokeyboard\\|\\|right_locker_f000\\|\\|1\\|\\|bar\\|\\|null\\|\\|null\\|\\|null\\|\\|null\\|\\|null"));
    }

    @Test
    public void productBlocksOnlyItsPackageInsideTheVersionRange() {
        HolderProduct keyboard = HolderProduct.produce(HolderProductType.GOKeyboard);
        // 228 and 235 are refused and 227 and 236 pass, so the blocked range includes both ends.
        // The upper-case name shows the package match ignores case.
        assertFalse(keyboard.check("com.jb.emoji.gokeyboard", 228));
        assertFalse(keyboard.check("COM.JB.EMOJI.GOKEYBOARD", 235));
        assertTrue(keyboard.check("com.jb.emoji.gokeyboard", 227));
        assertTrue(keyboard.check("com.jb.emoji.gokeyboard", 236));
        assertTrue(keyboard.check("com.jb.gosms", 230));
        // A product made from a null type returns false here, and value 4 maps to no type.
        assertFalse(HolderProduct.produce(null).check("com.jb.gosms", 320));
        assertEquals(null, HolderProductType.fromValue(4));
    }
}
