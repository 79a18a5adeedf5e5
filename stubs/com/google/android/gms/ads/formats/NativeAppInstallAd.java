// Stand-in for Google Mobile Ads' old com.google.android.gms.ads.formats.NativeAppInstallAd.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
    public Image getIcon() {
        return new Image(96, 96);
    }

    public Double getStarRating() {
        return 4.5;
    }
}
