/*
 * Contract that DefaultImageLoader implements: decode a bean's picture into a page view at once or
 * asynchronously, warm the cache for nearby pages, and free resources.
 */
package com.jalvanex.camera.image;

import android.view.View;

/**
 * Loads the full pictures of preview pages.
 */
public interface ImageLoaderInterface {

    void loadImageNow(BitmapBean bean, View view, BitmapLoadCallback callback, boolean isPrivate);

    void loadImageAsync(BitmapBean bean, View view, BitmapLoadCallback callback, boolean isPrivate);

    void preloadImage(BitmapBean bean, BitmapLoadCallback callback, boolean isPrivate);

    void release();
}
