package com.jalvanex.camera.image.collage.util;

/**
 * Told when the drag cover is shown or hidden.
 */
public interface CoverStateListener {
    void onShowStateChanged(boolean showing);
}
