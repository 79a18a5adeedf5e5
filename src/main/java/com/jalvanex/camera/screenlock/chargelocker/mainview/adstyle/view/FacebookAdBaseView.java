/*
 * Abstract base for a view that shows one Facebook native ad. It holds the icon, title and body
 * views and the ad for subclasses to fill, while setFbInfo and myClick are left to each subclass.
 */
package com.jalvanex.camera.screenlock.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

/**
 * Base of the views that show one Facebook native ad.
 */
public abstract class FacebookAdBaseView extends RelativeLayout {
    protected ImageView iconImage;
    protected TextView titleText;
    protected TextView bodyText;
    protected NativeAd nativeAd;

    public FacebookAdBaseView(Context context) {
        super(context);
    }

    public FacebookAdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookAdBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setFbInfo(NativeAd nativeAd);

    public abstract void myClick();
}
