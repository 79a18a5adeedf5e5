// Stand-in for the maker's ad SDK com.evrotia.commerce.ad.params.AdSdkParamsBuilder: one ad
// request (slot, channel, install days, allowed ad types, listener).
package com.evrotia.commerce.ad.params;

import android.content.Context;

import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.AdmobAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;

public class AdSdkParamsBuilder {
    public final Context context;
    public final int moduleId;
    public final String buyChannel;
    public final String useFrom;
    public final String adPosId;
    public final AdSdkManager.ILoadAdvertDataListener listener;
    public final int cdays;
    public final AdmobAdConfig admobAdConfig;
    public final MoPubAdConfig moPubAdConfig;
    public final AdSdkManager.IAdControlInterceptor interceptor;
    public final AdSet supportAdTypeArray;
    public final boolean detectVpn;

    private AdSdkParamsBuilder(Builder b) {
        context = b.context;
        moduleId = b.moduleId;
        buyChannel = b.buyChannel;
        useFrom = b.useFrom;
        adPosId = b.adPosId;
        listener = b.listener;
        cdays = b.cdays;
        admobAdConfig = b.admobAdConfig;
        moPubAdConfig = b.moPubAdConfig;
        interceptor = b.interceptor;
        supportAdTypeArray = b.supportAdTypeArray;
        detectVpn = b.detectVpn;
    }

    public static Builder createEmptyBuilder(String buyChannel, int cdays, String useFrom) {
        return new Builder(null, -1, buyChannel, useFrom, null, null).cdays(cdays);
    }

    public static class Builder {
        private final Context context;
        private final int moduleId;
        private String buyChannel;
        private final String useFrom;
        private final String adPosId;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private int cdays;
        private AdmobAdConfig admobAdConfig;
        private MoPubAdConfig moPubAdConfig;
        private AdSdkManager.IAdControlInterceptor interceptor;
        private AdSet supportAdTypeArray;
        private boolean detectVpn = true;

        public Builder(Context context, int moduleId, String buyChannel, String useFrom, String adPosId,
                       AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.moduleId = moduleId;
            this.buyChannel = buyChannel;
            this.useFrom = useFrom;
            this.adPosId = adPosId;
            this.listener = listener;
        }

        public Builder buyuserchannel(String channel) { buyChannel = channel; return this; }
        public Builder cdays(int days) { cdays = days; return this; }
        public Builder isNeedPreResolve(boolean b) { return this; }
        public Builder isPreResolveBeforeShow(boolean b) { return this; }
        public Builder needShownFilter(boolean b) { return this; }
        public Builder admobAdConfig(AdmobAdConfig config) { admobAdConfig = config; return this; }
        public Builder moPubAdConfig(MoPubAdConfig config) { moPubAdConfig = config; return this; }
        public Builder adControlInterceptor(AdSdkManager.IAdControlInterceptor i) { interceptor = i; return this; }
        public Builder supportAdTypeArray(AdSet adSet) { supportAdTypeArray = adSet; return this; }
        public Builder detectVpn(boolean detect) { detectVpn = detect; return this; }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
