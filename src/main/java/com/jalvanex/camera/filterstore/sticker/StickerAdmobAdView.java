package com.jalvanex.camera.filterstore.sticker;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAd;
import com.jalvanex.camera.ad.AdmobViewFactory;

/**
 * The sticker page's AdMob ad: the factory's install or content view for the ad.
 */
public class StickerAdmobAdView extends FrameLayout {
    public StickerAdmobAdView(Context context, NativeAd nativeAd) {
        super(context);
        addView(AdmobViewFactory.getInstance().createAdView(nativeAd, context));
    }
}
