/*
 * A pair of callbacks that report when an ad becomes visible and when it is hidden.
 */
package com.jalvanex.camera.ad;

public interface AdStateListener {
    void onAdShown();   // 广告显示

    void onAdHidden();  // 广告隐藏
}
