package com.jalvanex.camera.filterstore.download;

/** Follows the downloads of {@link DownloadManager}, which are keyed by package name. */
public interface DownloadListener {
    void onProgress(String packageName, int progress);

    /** The package this listener follows. */
    String getPackageName();

    /** The screen that registered the listener, for removeListeners. */
    String getTag();

    default void onFailed(String packageName) {
    }

    default void onStateChanged(String packageName) {
    }
}
