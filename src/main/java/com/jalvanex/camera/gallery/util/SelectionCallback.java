package com.jalvanex.camera.gallery.util;

/**
 * What a gallery tab reports about its selection.
 */
public interface SelectionCallback {
    void onVideoCountChanged(boolean isSelected, int videoCount);

    void onCheckedCountChanged(boolean isSelected, int totalCount);

    void onBannerVisibilityChanged(boolean visible);

    void onSelectModeChanged(boolean selectMode);
}
