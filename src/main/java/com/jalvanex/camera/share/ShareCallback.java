package com.jalvanex.camera.share;

/**
 * Callback interface for share actions
 */
public interface ShareCallback {
    /**
     * Called after a share target is launched, whether or not the launch succeeded.
     */
    void onShared();
}
