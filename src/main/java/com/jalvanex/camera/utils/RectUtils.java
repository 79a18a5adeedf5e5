package com.jalvanex.camera.utils;

import android.graphics.RectF;
import android.view.View;

/**
 * View bounds in one shared space (the window), so rects of views in different parents compare.
 */
public class RectUtils {
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
