/*
 * Exercises BgDataUploader against UploadDataStore and the lines handed to StatisticsManager.
 * Queued operations are written to the store off the test thread. uploadCachedRecords then turns
 * each stored record into one line and deletes the records it sent, while a failed send keeps the
 * record. Immediate uploads skip the store and are checked by their exact line format.
 */
package com.jalvanex.camera.background.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.background.bean.Upload41Bean;
import com.jalvanex.camera.background.bean.UploadDataStore;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BgDataUploaderTest {

    private static List<String> lines() throws Exception {
        return StatisticsManager.getInstance(CameraApp.getApplication()).getLines();
    }

    /**
     * Runs before each test so counts start at zero. Records left by an earlier test would change
     * every size assertion.
     */
    @Before
    public void emptyStore() {
        for (Upload41Bean record : UploadDataStore.getInstance().loadRecords()) {
            UploadDataStore.getInstance().delete(record.getId());
        }
    }

    /**
     * Polls every 25 ms, up to 800 times (20 s), until at least count records are stored. When
     * time runs out, it returns whatever is stored, so the size assertion then fails.
     */
    private static List<Upload41Bean> records(int count) throws Exception {
        List<Upload41Bean> records = UploadDataStore.getInstance().loadRecords();
        for (int i = 0; i < 800 && records.size() < count; i++) {
            Thread.sleep(25);
            records = UploadDataStore.getInstance().loadRecords();
        }
        return records;
    }

    @Test
    public void queuedRecordsAreStoredCountedAndSentAsLines() throws Exception {
        BgDataUploader.uploadOperator("op_a");
        BgDataUploader.uploadOperator("op_a");
        BgDataUploader.uploadEntrance("cam");
        // The two identical op_a calls merge into one record, so three calls leave two records.
        // The first line below shows op_a with a count of 2.
        assertEquals(2, records(2).size());

        assertTrue(BgDataUploader.uploadCachedRecords());
        List<String> lines = lines();
        assertEquals(2, lines.size());
        // The regex escapes each pipe because "||" is the field separator in these lines.
        assertTrue(lines.get(0), lines.get(0).matches("41\\|\\|.*\\|\\|729\\|\\|null\\|\\|op_a\\|\\|2\\|\\|.*"));
        assertTrue(lines.get(1), lines.get(1).contains("||729||null||g001||1||"));
        assertTrue(lines.get(1), lines.get(1).contains("||1.08||cam||null||"));
        assertEquals(0, UploadDataStore.getInstance().loadRecords().size());
    }

    @Test
    public void recordIsKeptWhenItsSendFails() throws Exception {
        BgDataUploader.uploadOperator("op_b");
        assertEquals(1, records(1).size());
        // A directory is created at the statistics log file's path to make the send fail. The
        // record must then stay in the store.
        assertTrue(new File(CameraApp.getApplication().getFilesDir(), "statistics.log").mkdirs());
        assertFalse(BgDataUploader.uploadCachedRecords());
        assertEquals(1, UploadDataStore.getInstance().loadRecords().size());
    }

    @Test
    public void immediateLinesReachTheSdkInTheirFormat() throws Exception {
        BgDataUploader.uploadSettingFlag("scan_hdr", "1");
        assertTrue(BgDataUploader.uploadScanSettings());
        assertTrue(BgDataUploader.uploadBasicInfo());
        BgDataUploader.uploadScanEvent("com.jalvanex.camera.subst.monthlyvip", 1, 0, "", null, "receipt");
        List<String> lines = lines();
        // The flag just set must be the first line. The other settings lines are checked only for
        // presence, not for position.
        assertEquals("732||1||scan_hdr||-1||-1", lines.get(0));
        assertTrue(lines.contains("732||0||scan_hdr||-1||-1"));
        assertTrue(lines.contains("732||0s||scan_fixed_photo||-1||-1"));
        assertTrue(lines.contains("732||0||custom_scan_set_theme||-1||-1"));
        // The basic-info and purchase lines are sent last, in call order, so they are read from
        // the end of the list.
        String basic = lines.get(lines.size() - 2);
        assertTrue(basic, basic.startsWith("19||com.jalvanex.camera||210||false||true||"));
        String purchase = lines.get(lines.size() - 1);
        assertTrue(purchase, purchase.matches("59\\|\\|.*\\|\\|727\\|\\|com.jalvanex.camera.subst.monthlyvip\\|\\|j005\\|\\|1\\|\\|.*\\|\\|receipt\\|\\|.*\\|\\|\\|\\|null"));
    }
}
