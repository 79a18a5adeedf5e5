// Stand-in for the maker's ad SDK bean com.evrotia.commerce.ad.bean.AdModuleInfoBean: the result of
// one request, either an ad network's ad (type 2) or a list of offline ads.
package com.evrotia.commerce.ad.bean;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public class AdModuleInfoBean {
    public static final int AD_TYPE_SDK = 2;
    public static final int AD_TYPE_OFFLINE = 0;

    private final int adType;
    private final BaseModuleDataItemBean moduleDataItemBean;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private final List<AdInfoBean> adInfoList;

    public AdModuleInfoBean(int adType, BaseModuleDataItemBean moduleDataItemBean,
                            SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean, List<AdInfoBean> adInfoList) {
        this.adType = adType;
        this.moduleDataItemBean = moduleDataItemBean;
        this.sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
        this.adInfoList = adInfoList;
    }

    public int getAdType() { return adType; }
    public BaseModuleDataItemBean getModuleDataItemBean() { return moduleDataItemBean; }
    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() { return sdkAdSourceAdInfoBean; }
    public List<AdInfoBean> getAdInfoList() { return adInfoList; }

    /** Whether the module serves a video network's ads; this stand-in serves none. */
    public static boolean isCheetahVideoAd(BaseModuleDataItemBean moduleDataItemBean) {
        return false;
    }
}
