// Stand-in for the maker's ad SDK com.evrotia.commerce.ad.sdk.MoPubNativeConfig.
package com.evrotia.commerce.ad.sdk;

import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;

public class MoPubNativeConfig {
    public final MoPubStaticNativeAdRenderer renderer;
    public final EnumSet<RequestParameters.NativeAdAsset> assets;

    public MoPubNativeConfig(MoPubStaticNativeAdRenderer renderer, EnumSet<RequestParameters.NativeAdAsset> assets) {
        this.renderer = renderer;
        this.assets = assets;
    }
}
