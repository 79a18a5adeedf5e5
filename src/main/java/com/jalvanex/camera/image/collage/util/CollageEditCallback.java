package com.jalvanex.camera.image.collage.util;

import com.jalvanex.camera.image.collage.templet.ClassicTemplet;

/**
 * Picks made in the template, ratio and background bars.
 */
public interface CollageEditCallback {
    void onTempletSelected(ClassicTemplet templet);

    void onStyleSelected(CollageRatios.CollageStyle style);

    void onBackgroundSelected(BackgroundItem item);
}
