package com.jalvanex.camera;

import android.app.Application;

import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.AdNotificationManager;
import com.jalvanex.camera.background.pro.BackgroundTaskScheduler;

/**
 * The application: keeps itself reachable for the code that has no Context at hand, and sets up
 * the ad SDK, the notification SDK and the background task scheduler.
 */
public class CameraApp extends Application {
    private static CameraApp sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        AdManager2.getInstance();
        AdNotificationManager.getInstance().initialize(this);
        new BackgroundTaskScheduler().registerTasks();
    }

    public static CameraApp getApplication() {
        return sApplication;
    }
}
