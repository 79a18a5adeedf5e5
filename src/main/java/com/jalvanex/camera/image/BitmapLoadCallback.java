/*
 * Reports the result of one preview decode: failure, or the decoded size.
 */
package com.jalvanex.camera.image;

public interface BitmapLoadCallback {
    void onLoadFailed(BitmapBean bean);

    void onSizeKnown(BitmapBean bean, int width, int height);
}
