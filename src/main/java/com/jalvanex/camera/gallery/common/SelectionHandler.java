package com.jalvanex.camera.gallery.common;

/**
 * A tab's side of select mode.
 */
public interface SelectionHandler {
    void setBannerVisible(boolean visible);

    void setSelectMode(boolean selectMode);
}
