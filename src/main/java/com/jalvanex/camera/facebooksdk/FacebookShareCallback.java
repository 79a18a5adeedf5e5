package com.jalvanex.camera.facebooksdk;

/** Outcome of a share to Facebook. */
public interface FacebookShareCallback {
    void onShared();

    void onShareFailed();
}
