package com.jalvanex.camera.store.util;

/** The store page's retry tap on its empty/error view. */
public interface StoreCallback {
    void onRetryClick();
}
