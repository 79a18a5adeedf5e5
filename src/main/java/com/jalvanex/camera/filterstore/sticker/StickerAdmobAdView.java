package com.jalvanex.camera.filterstore.sticker;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAd;
import com.jalvanex.camera.ad.AdmobViewFactory;

/**
 * The sticker page's AdMob ad: the factory's install or content view for the ad, shown at the
 * height load() is given.
 */
public class StickerAdmobAdView extends FrameLayout {
    private final NativeAd nativeAd;

    public StickerAdmobAdView(Context context, NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
    }

    public void load(int height) {
        removeAllViews();
        addView(AdmobViewFactory.getInstance().createAdView(nativeAd, getContext()),
                new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
