/*
 * Checks the background work CameraApp schedules at start: five alarms are registered, and firing
 * them runs tasks that record their run times in the "bgdatapro" preferences. The statistic upload
 * task sends queued records only after its interval has passed since last_statistic_41_time. The
 * test first fires the alarms with a recent time and expects nothing sent. It then moves that time
 * back and expects the queued record sent, removed from the store, and its line passed to
 * StatisticsManager.
 */
package com.jalvanex.camera.background.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.background.bean.Upload41Bean;
import com.jalvanex.camera.background.bean.UploadDataStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskSchedulerTest {

    private static boolean stored(String op) {
        for (Upload41Bean record : UploadDataStore.getInstance().loadRecords()) {
            if (op.equals(record.getOperationCode())) return true;
        }
        return false;
    }

    /**
     * Sends each alarm's PendingIntent, then idles the main looper so the broadcasts delivered
     * there are handled before the caller checks anything.
     */
    private static void fireAll(List<ShadowAlarmManager.ScheduledAlarm> alarms) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) alarm.operation.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStartSchedulesFiveTasksThatRunOnlyOnceTheirIntervalHasPassed() throws Exception {
        CameraApp app = CameraApp.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(5, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarms.get(0).getType());

        SharedPreferences prefs = app.getSharedPreferences("bgdatapro", 0);
        // One hour ago is too recent for the upload task, so after the first firing this stored
        // time must come back unchanged.
        long recent = System.currentTimeMillis() - 3600000;
        prefs.edit().putLong("last_statistic_41_time", recent).commit();
        BgDataUploader.uploadOperator("op_sched");
        // Storing happens on another thread. The loop polls every 25 ms, up to 800 times (20 s),
        // until the record appears.
        for (int i = 0; i < 800 && !stored("op_sched"); i++) Thread.sleep(25);

        fireAll(alarms);
        // last_load_ad_time is used as the sign that the fired tasks have finished before the
        // other keys are checked.
        for (int i = 0; i < 800 && !prefs.contains("last_load_ad_time"); i++) Thread.sleep(25);
        assertTrue(prefs.contains("last_static_scan_time"));
        assertEquals(recent, prefs.getLong("last_statistic_41_time", 0));
        assertTrue(stored("op_sched"));

        // The time is moved to nine hours ago (one hour plus eight). That is past the interval, so
        // the task must run and rewrite the time to roughly now.
        prefs.edit().putLong("last_statistic_41_time", recent - 8 * 3600000).commit();
        fireAll(alarms);
        for (int i = 0; i < 800 && prefs.getLong("last_statistic_41_time", 0) < recent; i++) Thread.sleep(25);
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_statistic_41_time", 0) < 5000);
        assertFalse(stored("op_sched"));
        String lines = StatisticsManager.getInstance(app).getLines().toString();
        assertTrue(lines, lines.contains("||op_sched||"));
        assertTrue(lines, lines.contains("19||" + app.getPackageName() + "||"));
    }
}
