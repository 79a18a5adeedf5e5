/*
 * Decodes preview bitmaps at screen size through ImageUtils and keeps up to six of them, keyed by
 * file path, in an LruCache. All three load paths go through decode, which checks the cache before
 * decoding and fills it after. loadImageNow and cache hits show the bitmap at once; loadImageAsync
 * and preloadImage decode in an AsyncTask on the shared executor. show either calls onLoadFailed
 * or reports the size and sets the bitmap on the view. After release, nothing more is cached or
 * shown from pending tasks.
 */
package com.jalvanex.camera.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.jalvanex.camera.gallery.util.AsyncTask;

/**
 * Decodes preview pictures (screen-sized, upright) and keeps the last few in memory so the pages
 * preloaded in the swipe direction show at once.
 */
public class DefaultImageLoader implements ImageLoaderInterface {

    /**
     * The default LruCache sizeOf counts entries, so this holds six bitmaps whatever their byte
     * size. Beans without a path are never cached.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(6);
    /**
     * Set once by release and never cleared, so the loader cannot be reused after release.
     */
    private boolean released;

    @Override
    public void loadImageNow(BitmapBean bean, View view, BitmapLoadCallback callback, boolean isPrivate) {
        // Decodes on the calling thread, so a cache miss blocks the caller for a full decode.
        show(bean, view, decode(bean, callback, isPrivate), callback);
    }

    @Override
    public void loadImageAsync(final BitmapBean bean, final View view, final BitmapLoadCallback callback,
                               final boolean isPrivate) {
        // A cache hit is shown at once, without starting a task.
        Bitmap cached = bean.mPath != null ? cache.get(bean.mPath) : null;
        if (cached != null) {
            show(bean, view, cached, callback);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decode(bean, callback, isPrivate);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A result that finishes after release is dropped without any callback, so a
                // closed screen's views are not touched.
                if (!released) {
                    show(bean, view, bitmap, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    @Override
    public void preloadImage(final BitmapBean bean, final BitmapLoadCallback callback, final boolean isPrivate) {
        // Does nothing on a cache hit. Otherwise the task only fills the cache through decode:
        // nothing is shown and no callback runs.
        if (bean.mPath != null && cache.get(bean.mPath) != null) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decode(bean, callback, isPrivate);
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    @Override
    public void release() {
        released = true;
        // Empties the cache; later decodes no longer store their results here.
        cache.evictAll();
    }

    private Bitmap decode(BitmapBean bean, BitmapLoadCallback callback, boolean isPrivate) {
        // Checks again here because another task may have cached the same path since the caller
        // checked.
        Bitmap bitmap = bean.mPath != null ? cache.get(bean.mPath) : null;
        if (bitmap == null && bean.mPath != null) {
            bitmap = isPrivate ? ImageUtils.loadPrivateBitmap(bean) : ImageUtils.loadBitmap(bean);
            // A bitmap decoded after release is still returned but not cached, so the cleared
            // cache stays empty.
            if (bitmap != null && !released) {
                cache.put(bean.mPath, bitmap);
            }
        }
        return bitmap;
    }

    private void show(BitmapBean bean, View view, Bitmap bitmap, BitmapLoadCallback callback) {
        // Covers a null path as well as a failed decode; the view is left unchanged.
        if (bitmap == null) {
            callback.onLoadFailed(bean);
            return;
        }
        // The size is reported before the bitmap is set, so the callback can size the page first.
        callback.onSizeKnown(bean, bitmap.getWidth(), bitmap.getHeight());
        ImageView target = null;
        // Only these two view types get the bitmap; any other view receives just the callback.
        if (view instanceof BitmapImageView) {
            target = ((BitmapImageView) view).getImageView();
        } else if (view instanceof ThumbnailHolder) {
            target = ((ThumbnailHolder) view).getDisplayView();
        }
        if (target != null) {
            target.setImageBitmap(bitmap);
        }
        // When the bitmap went into a different ImageView from the page's display view, that
        // display view is cleared so it does not keep showing an older picture.
        if (view instanceof PreviewPageView && target != ((PreviewPageView) view).getDisplayView()) {
            ((PreviewPageView) view).getDisplayView().setImageDrawable(null);
        }
    }
}
