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
        Bitmap bitmap = get(key(path, degree));
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        BitmapBean bean = new BitmapBean();
        bean.mPath = path;
        bean.mDegree = degree;
        bitmap = isPrivate ? ImageUtils.loadPrivateBitmap(bean) : ImageUtils.loadBitmap(bean);
        if (bitmap != null) {
            synchronized (this) {
                bitmaps.put(key(path, degree), bitmap);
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

    private static String key(String path, int degree) {
        return degree == 0 ? path : path + "#" + degree;
    }

    public synchronized void clear() {
        bitmaps.evictAll();
    }
}
