/*
 * Registers five background runnables with BackgroundTaskManager. Four of them do work gated by a
 * wall-clock timestamp kept under their own key in the "bgdatapro" preferences, so each gated step
 * runs at most once per window however often the manager fires it. A gated task checks its expiry
 * helper, does its work, and only then commits the current time. When the work returns false or
 * throws, the timestamp is left alone, so the next run tries again. The scan and ad tasks also do
 * work on every run after their gated step, and RecommendTask has no gate at all.
 */
package com.jalvanex.camera.background.pro;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.background.BackgroundTaskManager;
import com.jalvanex.camera.task.AuxiliaryTaskManager;
import com.jalvanex.camera.recommend.RecommendManager;
import com.jalvanex.camera.vip.subscription.SvipSyncHelper;

public class BackgroundTaskScheduler {

    /**
     * Static nested, unlike the other four tasks, which are inner classes tied to the scheduler
     * that created them. It can call isStatisticTimeExpired directly because that helper is
     * static.
     */
    public static class StatisticTask implements Runnable {

        public StatisticTask() {        }

        @Override
        public void run() {
            try {
                // Short-circuit: uploadBasicInfo runs only once the window has passed. The stamp
                // is written only when it returns true, which it does when the SDK call did not
                // throw.
                if (isStatisticTimeExpired() && BgDataUploader.uploadBasicInfo()) {
                    SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("last_statistic_time", System.currentTimeMillis());
                    // commit() writes synchronously on this background thread. Any throwable from
                    // the preferences or the upload is caught here, so it never leaves run().
                    editor.commit();
                }
            } catch (Throwable th) {
            }
        }
    }

    class StaticScanTask implements Runnable {
        StaticScanTask() {
        }

        @Override
        public void run() {
            try {
                // Same gate as StatisticTask, keyed on last_static_scan_time. uploadScanSettings
                // returns true unless reading a setting threw.
                if (isStaticScanExpired() && BgDataUploader.uploadScanSettings()) {
                    SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("last_static_scan_time", System.currentTimeMillis());
                    editor.commit();
                }
            } catch (Throwable th) {
            }
            // A separate try block, so the auxiliary tasks run on every invocation whether the
            // scan upload was due, skipped or failed.
            try {
                AuxiliaryTaskManager.getInstance().runTasks();
            } catch (Throwable th2) {
            }
        }
    }

    class Statistic41Task implements Runnable {
        Statistic41Task() {
        }

        @Override
        public void run() {
            try {
                // uploadCachedRecords also returns true when the store is empty, so the eight-hour
                // window restarts after an empty pass as well as a full one.
                if (isStatistic41Expired() && BgDataUploader.uploadCachedRecords()) {
                    SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("last_statistic_41_time", System.currentTimeMillis());
                    editor.commit();
                }
            } catch (Throwable th) {
            }
        }
    }

    class RecommendTask implements Runnable {
        RecommendTask() {
        }

        @Override
        public void run() {
            try {
                // There is no timestamp gate here, so refresh is called each time the manager runs
                // this task.
                RecommendManager.getInstance().refresh();
            } catch (Throwable th) {
            }
        }
    }

    class LoadAdTask implements Runnable {
        LoadAdTask() {
        }

        @Override
        public void run() {
            try {
                // Unlike the upload tasks, the stamp is written once prefetchAds returns, with no
                // success result to check. If prefetchAds throws, the stamp is skipped and the
                // next run retries.
                if (isLoadAdExpired()) {
                    AdManager2.getInstance().prefetchAds();
                    SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("last_load_ad_time", System.currentTimeMillis());
                    editor.commit();
                }
            } catch (Throwable th) {
            }
            // Called on every run, after the ad gate and outside its try block, so a throwable
            // from here propagates out of run().
            SvipSyncHelper.getInstance().refreshDaily();
        }
    }

    /**
     * ELAPSED_REALTIME is counted from boot, while the tasks' own gates compare
     * System.currentTimeMillis wall-clock times.
     */
    public void registerTasks() {
        BackgroundTaskManager manager = BackgroundTaskManager.getInstance();
        manager.schedule(AlarmManager.ELAPSED_REALTIME, "StatisticRunnable", new StatisticTask());
        manager.schedule(AlarmManager.ELAPSED_REALTIME, "StaticScanRunnable", new StaticScanTask());
        manager.schedule(AlarmManager.ELAPSED_REALTIME, "Statistic41Runnable", new Statistic41Task());
        manager.schedule(AlarmManager.ELAPSED_REALTIME, "RecommendRunnable", new RecommendTask());
        manager.schedule(AlarmManager.ELAPSED_REALTIME, "LoadAdRunnable", new LoadAdTask());
    }

    // True when the last basic statistic upload is missing, in the future or older than 8 hours.
    private static boolean isStatisticTimeExpired() {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
        if (!prefs.contains("last_statistic_time")) {
            return true;
        }
        long lastTime = prefs.getLong("last_statistic_time", 0);
        long now = System.currentTimeMillis();
        // Worked case: a stamp of 1,000,000 with now at 28,801,000 gives a gap of exactly
        // 28,800,000, which is not yet expired; one more millisecond expires it.
        if (lastTime <= now && now - lastTime <= 28800000) {
            return false;
        }
        return true;
    }

    /**
     * Same rule as isStatisticTimeExpired, applied to last_static_scan_time. It is an instance
     * method, so only the inner StaticScanTask can call it without a scheduler reference.
     */
    private boolean isStaticScanExpired() {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
        if (!prefs.contains("last_static_scan_time")) {
            return true;
        }
        long lastTime = prefs.getLong("last_static_scan_time", 0);
        long now = System.currentTimeMillis();
        if (lastTime <= now && now - lastTime <= 28800000) {
            return false;
        }
        return true;
    }

    /**
     * Same eight-hour rule, applied to last_statistic_41_time, the key Statistic41Task stamps
     * after draining cached records.
     */
    private boolean isStatistic41Expired() {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
        if (!prefs.contains("last_statistic_41_time")) {
            return true;
        }
        long lastTime = prefs.getLong("last_statistic_41_time", 0);
        long now = System.currentTimeMillis();
        if (lastTime <= now && now - lastTime <= 28800000) {
            return false;
        }
        return true;
    }

    // Ads are reloaded after just under four hours.
    private boolean isLoadAdExpired() {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences("bgdatapro", Context.MODE_PRIVATE);
        if (!prefs.contains("last_load_ad_time")) {
            return true;
        }
        long lastTime = prefs.getLong("last_load_ad_time", 0);
        long now = System.currentTimeMillis();
        // 14,340,000 ms is 3 h 59 min. As with the other gates, a stamp later than now counts as
        // expired.
        if (lastTime <= now && now - lastTime <= 14340000) {
            return false;
        }
        return true;
    }
}
