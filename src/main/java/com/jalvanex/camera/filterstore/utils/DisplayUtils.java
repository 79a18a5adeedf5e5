package com.jalvanex.camera.filterstore.utils;

import com.jalvanex.camera.CameraApp;

/** Sizes of the store's detail screens. */
public class DisplayUtils {
    /** The square filter preview: the screen's width. */
    public static int getPreviewSize() {
        return CameraApp.getApplication().getResources().getDisplayMetrics().widthPixels;
    }
}
