package com.jalvanex.camera.filterstore.sticker;

/**
 * Hears the close control of an ad view.
 */
public interface AdCloseListener {
    void onClose();
}
