/*
 * Declares one argument-less notification, onLoaded, for callers to implement.
 */
package com.jalvanex.camera.image;

public interface ImageLoadCallback {
    void onLoaded();
}
