// Stand-in for MoPub's com.mopub.nativeads.RequestParameters (the ad network is not available here).
package com.mopub.nativeads;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }
}
