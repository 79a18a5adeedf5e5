package com.jalvanex.camera.image.collage.util;

import android.graphics.Bitmap;

/**
 * A magazine template picked in the bar: its background, its index in the list and its width/height
 * ratio.
 */
public interface MagazineCallback {
    void onTempletSelected(Bitmap bg, int index, float ratio);
}
