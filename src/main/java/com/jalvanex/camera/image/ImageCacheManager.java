package com.jalvanex.camera.image;

/**
 * Lets media queries wait while the camera has the image cache paused (while it saves a
 * picture). isReady() is true while a query must wait for the ReadyCallback.
 */
public class ImageCacheManager {

    public interface ReadyCallback {
        void onReady();
    }

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private boolean paused;
    private ReadyCallback readyCallback;

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void pause() {
        paused = true;
    }

    public void resume() {
        ReadyCallback callback;
        synchronized (this) {
            paused = false;
            callback = readyCallback;
            readyCallback = null;
        }
        if (callback != null) {
            callback.onReady();
        }
    }

    /** True while paused: a query registers a ReadyCallback and waits for resume. */
    public synchronized boolean isReady() {
        return paused;
    }

    public synchronized void setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
    }
}
