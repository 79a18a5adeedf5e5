/*
 * Reads the screen's pixel width and height from the application's current display metrics.
 */
package com.jalvanex.camera.filterstore.utils;

import com.jalvanex.camera.CameraApp;

/**
 * The size of the device screen in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return CameraApp.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return CameraApp.getApplication().getResources().getDisplayMetrics().heightPixels;
    }
}
