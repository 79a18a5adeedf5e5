package com.jalvanex.camera.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.jalvanex.camera.CameraApp;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the app's background tasks. Each task gets a repeating alarm that fires at once and then
 * about every hour; each firing runs the task on one worker thread, one task after another. The
 * tasks keep their own intervals (BackgroundTaskScheduler's in the "bgdatapro" preferences), so a
 * firing that comes early does nothing.
 */
public class BackgroundTaskManager {
    private static final long PERIOD = AlarmManager.INTERVAL_HOUR;
    private static BackgroundTaskManager sInstance;
    private final Executor worker = Executors.newSingleThreadExecutor();

    public static synchronized BackgroundTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskManager();
        }
        return sInstance;
    }

    /** Sets a repeating alarm of the given AlarmManager type whose broadcast, named after the task, runs it. */
    public void schedule(int alarmType, String name, final Runnable task) {
        Context context = CameraApp.getApplication();
        String action = context.getPackageName() + ".background." + name;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                worker.execute(task);
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        boolean elapsed = alarmType == AlarmManager.ELAPSED_REALTIME || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP;
        long now = elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(alarmType, now, PERIOD, operation);
    }
}
