// Stand-in for the maker's ad SDK com.evrotia.commerce.ad.sdk.MoPubAdConfig.
package com.evrotia.commerce.ad.sdk;

public class MoPubAdConfig {
    public MoPubNativeConfig nativeConfig;

    public MoPubAdConfig moPubNativeConfig(MoPubNativeConfig config) {
        nativeConfig = config;
        return this;
    }
}
