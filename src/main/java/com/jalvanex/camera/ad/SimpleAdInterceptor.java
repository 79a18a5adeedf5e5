/*
 * An ad SDK interceptor that pushes a module's frequency settings to EventReporter and then allows
 * the load only if that module is visible.
 */
package com.jalvanex.camera.ad;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;

/**
 * <br>类描述:广告拦截
 */
public class SimpleAdInterceptor implements AdSdkManager.IAdControlInterceptor {

    @Override
    public boolean isLoadAd(BaseModuleDataItemBean baseModuleDataItemBean) {
        EventReporter
                .getInstance().updateModuleFrequency(baseModuleDataItemBean.getVirtualModuleId(),
                baseModuleDataItemBean.getAdFrequency(),
                baseModuleDataItemBean.getAdfirst(),
                baseModuleDataItemBean.getAdsplit(),
                baseModuleDataItemBean.getAdcolsetype()); //模块频次改变
        // The visibility answer is returned directly with no callback; it is read after the
        // frequency update above.
        return EventReporter.getInstance()
                .isModuleVisible(baseModuleDataItemBean.getVirtualModuleId()); //模块是否可见
    }
}
