package com.jalvanex.camera.gallery.common;

/**
 * What a gallery tab tells its activity about its data.
 */
public interface ActionCallback {
    /** The tab's view is ready and wants its data. */
    void onTabRefresh(int tabIndex);

    /** The tab's media changed: the tab is to reload. */
    void onTabDataChanged(int tabIndex);
}
