package com.jalvanex.camera.ad.wrapper;

import com.evrotia.commerce.ad.bean.AdInfoBean;

/**
 * A loaded offline (filler) ad of the ad SDK's own.
 */
public class FillerAdWrapper extends AdWrapper<AdInfoBean> {
    public FillerAdWrapper(AdInfoBean ad) {
        super(ad);
    }

    public AdInfoBean getAdInfo() {
        return getAd();
    }
}
