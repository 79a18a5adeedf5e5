package com.jalvanex.camera.extra.util;

/** Receives the price text the store knows for a commodity. */
public interface RemoteInfoListener {
    void onRemoteInfo(String commodityId, String remark);
}
