package com.jalvanex.camera.background.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.background.bean.Upload41Bean;
import com.jalvanex.camera.background.bean.UploadDataStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BgDataUploaderTest {

    private static List<String> lines() throws Exception {
        return StatisticsManager.getInstance(CameraApp.getApplication()).getLines();
    }

    @Test
    public void queuedRecordsAreStoredCountedAndSentAsLines() throws Exception {
        BgDataUploader.uploadOperator("op_a");
        BgDataUploader.uploadOperator("op_a");
        BgDataUploader.uploadEntrance("cam");
        List<Upload41Bean> records = UploadDataStore.getInstance().loadRecords();
        for (int i = 0; i < 200 && (records.size() < 2 || records.get(1).getOperationResult() + records.get(0).getOperationResult() < 3); i++) {
            Thread.sleep(25);
            records = UploadDataStore.getInstance().loadRecords();
        }
        assertEquals(2, records.size());

        assertTrue(BgDataUploader.uploadCachedRecords());
        List<String> lines = lines();
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("41\\|\\|.*\\|\\|729\\|\\|null\\|\\|op_a\\|\\|2\\|\\|.*"));
        assertTrue(lines.get(1), lines.get(1).contains("||729||null||g001||1||"));
        assertTrue(lines.get(1), lines.get(1).contains("||1.08||cam||null||"));
        assertEquals(0, UploadDataStore.getInstance().loadRecords().size());
    }

    @Test
    public void immediateLinesReachTheSdkInTheirFormat() throws Exception {
        BgDataUploader.uploadSettingFlag("scan_hdr", "1");
        assertTrue(BgDataUploader.uploadScanSettings());
        assertTrue(BgDataUploader.uploadBasicInfo());
        BgDataUploader.uploadScanEvent("com.jalvanex.camera.subst.monthlyvip", 1, 0, "", null, "receipt");
        List<String> lines = lines();
        assertEquals("732||1||scan_hdr||-1||-1", lines.get(0));
        assertTrue(lines.contains("732||0||scan_hdr||-1||-1"));
        assertTrue(lines.contains("732||0s||scan_fixed_photo||-1||-1"));
        assertTrue(lines.contains("732||0||custom_scan_set_theme||-1||-1"));
        String basic = lines.get(lines.size() - 2);
        assertTrue(basic, basic.startsWith("19||com.jalvanex.camera||210||false||true||"));
        String purchase = lines.get(lines.size() - 1);
        assertTrue(purchase, purchase.matches("59\\|\\|.*\\|\\|727\\|\\|com.jalvanex.camera.subst.monthlyvip\\|\\|j005\\|\\|1\\|\\|.*\\|\\|receipt\\|\\|.*\\|\\|\\|\\|null"));
    }
}
