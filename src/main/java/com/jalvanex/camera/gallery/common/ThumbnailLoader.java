/*
 * Keeps one process-wide LRU cache of decoded thumbnails keyed by file path. get and put go
 * straight to the cache, and clearCache empties it.
 */
package com.jalvanex.camera.gallery.common;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Grid thumbnails in memory, dropped when the gallery closes.
 */
public class ThumbnailLoader {

    private static final ThumbnailLoader INSTANCE = new ThumbnailLoader();

    /**
     * LruCache's default sizeOf counts entries, so this keeps at most 128 bitmaps whatever their
     * pixel size, dropping the least recently used.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(128);

    public static ThumbnailLoader getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String path) {
        return cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }

    public void clearCache() {
        // Removes every entry, so later get calls return null until the entry is put again.
        cache.evictAll();
    }
}
