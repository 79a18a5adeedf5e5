package com.jalvanex.camera.image;

import android.widget.ImageView;

import com.jalvanex.camera.gallery.util.BitmapCache;

/**
 * A preview page that shows a thumbnail while its full picture loads.
 */
public interface ThumbnailHolder {

    ImageView getDisplayView();

    /** Loads the thumbnail of path from the cache's disk store into the display view, then calls back. */
    void loadDiskCache(BitmapCache cache, String path, ImageLoadCallback callback);
}
