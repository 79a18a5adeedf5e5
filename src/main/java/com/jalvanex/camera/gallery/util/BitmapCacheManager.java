/*
 * Holds one shared BitmapCache and loads thumbnails from it into image views, rotated by the
 * item's degree, either right away or through AsyncTask.executor.
 */
package com.jalvanex.camera.gallery.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * The app-wide thumbnail cache and its loading into image views.
 */
public class BitmapCacheManager {

    private static final BitmapCacheManager INSTANCE = new BitmapCacheManager();

    private final BitmapCache cache = new BitmapCache();

    public static BitmapCacheManager getInstance() {
        return INSTANCE;
    }

    public BitmapCache getCache() {
        return cache;
    }

    /** Loads the thumbnail of path, turned by degree, into the view (in the background when async). */
    public void loadBitmap(final String path, final int degree, final ImageView view, boolean async) {
        // The tag records which path the view wants now, so a view reused for another path ignores
        // the older result.
        view.setTag(path);
        if (!async) {
            // The synchronous path sets the result even when it is null.
            view.setImageBitmap(rotate(cache.load(path), degree));
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return rotate(cache.load(path), degree);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (path.equals(view.getTag()) && bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        // Multiples of 360, such as 0 or -360, return the cached bitmap itself; 90 makes a
        // filtered, rotated copy and leaves the cached bitmap unrotated.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
