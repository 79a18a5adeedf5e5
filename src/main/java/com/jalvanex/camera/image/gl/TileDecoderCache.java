package com.jalvanex.camera.image.gl;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageUtils;

/**
 * Decoded large pictures of the tiled pages, kept for the pages around the current one;
 * prefetch decodes ahead in the background.
 */
public class TileDecoderCache {

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(4);

    public synchronized Bitmap get(String path) {
        return bitmaps.get(path);
    }

    /** Decodes path (upright by degree) into the cache, or returns the cached picture. */
    public Bitmap decode(String path, int degree, boolean isPrivate) {
        Bitmap bitmap = get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        BitmapBean bean = new BitmapBean();
        bean.mPath = path;
        bean.mDegree = degree;
        bitmap = isPrivate ? ImageUtils.loadPrivateBitmap(bean) : ImageUtils.loadBitmap(bean);
        if (bitmap != null) {
            synchronized (this) {
                bitmaps.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public void prefetch(final String path, final boolean isPrivate) {
        if (path == null || get(path) != null) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                decode(path, 0, isPrivate);
                return null;
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    public synchronized void clear() {
        bitmaps.evictAll();
    }
}
