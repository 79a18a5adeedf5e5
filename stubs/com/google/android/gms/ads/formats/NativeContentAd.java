// Stand-in for Google Mobile Ads' old com.google.android.gms.ads.formats.NativeContentAd.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
}
