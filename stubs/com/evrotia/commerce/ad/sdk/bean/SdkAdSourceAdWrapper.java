// Stand-in for the maker's ad SDK bean com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper: one
// ad network's ad object.
package com.evrotia.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final Object adObject;

    public SdkAdSourceAdWrapper(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() {
        return adObject;
    }
}
