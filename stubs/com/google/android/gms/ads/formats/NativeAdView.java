// Stand-in for Google Mobile Ads' old com.google.android.gms.ads.formats.NativeAdView: holds the
// asset views; a tap on the call to action counts as a click of the bound ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Binding adds a click counter only to a call-to-action view set beforehand, unlike the SDK, which
 * tracks the ad itself; getClickCount exists only here.
 */
public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View imageView;
    private View bodyView;
    private View callToActionView;
    private NativeAd nativeAd;
    private int clickCount;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }
    public View getHeadlineView() { return headlineView; }
    public void setImageView(View view) { imageView = view; }
    public View getImageView() { return imageView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getBodyView() { return bodyView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getCallToActionView() { return callToActionView; }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (callToActionView != null) {
            callToActionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;
                }
            });
        }
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public int getClickCount() {
        return clickCount;
    }
}
