package com.jalvanex.camera;

import android.app.Application;

/**
 * The application: keeps itself reachable for the code that has no Context at hand.
 */
public class CameraApp extends Application {
    private static CameraApp sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static CameraApp getApplication() {
        return sApplication;
    }
}
