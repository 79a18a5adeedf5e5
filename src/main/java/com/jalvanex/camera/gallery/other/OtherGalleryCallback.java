package com.jalvanex.camera.gallery.other;

/**
 * The other-albums tab's side of select mode.
 */
public interface OtherGalleryCallback {
    void setSelectBannerVisible(boolean visible);
}
