/*
 * An ad SDK interceptor that decides for each module whether its ad may load. It runs the same
 * EventReporter update and visibility check as SimpleAdInterceptor, and it also tells an optional
 * callback whether the load was allowed or blocked.
 */
package com.jalvanex.camera.ad;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;

public class CallbackAdInterceptor implements AdSdkManager.IAdControlInterceptor {
    private AdControlCallback callback;

    public CallbackAdInterceptor(AdControlCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isLoadAd(BaseModuleDataItemBean baseModuleDataItemBean) {
        // The module's frequency settings are pushed to EventReporter before visibility is read,
        // so the check below runs after this update.
        EventReporter
                .getInstance().updateModuleFrequency(baseModuleDataItemBean.getVirtualModuleId(),
                baseModuleDataItemBean.getAdFrequency(),
                baseModuleDataItemBean.getAdfirst(),
                baseModuleDataItemBean.getAdsplit(),
                baseModuleDataItemBean.getAdcolsetype()); //模块频次改变
        boolean isAdAccessible = EventReporter.getInstance()
                .isModuleVisible(baseModuleDataItemBean.getVirtualModuleId()); //模块是否可见
        // Exactly one callback method fires per call; a null callback is skipped, and the returned
        // boolean is the same either way.
        if (isAdAccessible) {
            if (callback != null) {
                callback.onAdAllowed();
            }
            return true;
        } else {
            if (callback != null) {
                callback.onAdBlocked();
            }
            return false;
        }
    }

    /**
     * <br>类描述:广告拦截回调
     */
    public interface AdControlCallback {
        void onAdAllowed();
        void onAdBlocked();
    }
}
