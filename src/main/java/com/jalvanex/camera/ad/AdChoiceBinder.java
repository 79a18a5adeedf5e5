/*
 * Puts an AdChoices view for the native ad into the frame, and does nothing when either is null.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

/**
 * Puts a Facebook ad's AdChoices mark into its frame.
 */
public class AdChoiceBinder {
    public static void bind(Context context, NativeAd nativeAd, FrameLayout layout) {
        if (layout != null && nativeAd != null) {
            // The frame is cleared first, so binding again leaves only one mark.
            layout.removeAllViews();
            layout.addView(new AdChoicesView(context, nativeAd));
        }
    }
}
