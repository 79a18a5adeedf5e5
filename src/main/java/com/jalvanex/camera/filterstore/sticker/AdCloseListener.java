package com.jalvanex.camera.filterstore.sticker;

/** Told when the user closes an ad shown among store content. */
public interface AdCloseListener {
    void onAdClose();
}
