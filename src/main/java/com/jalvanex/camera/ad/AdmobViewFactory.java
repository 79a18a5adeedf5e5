/*
 * Builds views for AdMob native ads. A lazily created singleton dispatches on the ad's runtime
 * subtype, either app-install or content. Each builder inflates a layout, registers the asset
 * views with the SDK ad view, fills them with the ad's text and first image, binds the ad, and
 * wraps the result in a centred AdmobView. The listener variants pick between two layouts and sets
 * of margins and attach a click listener to an ad-mark image. The gallery and sticker methods
 * delegate to dedicated view classes.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.sticker.StickerAdmobAdView;

import java.util.List;

/**
 * <br>类描述:admob view 工厂类
 */
public class AdmobViewFactory {
    private static AdmobViewFactory sInstance;

    private AdmobViewFactory() {

    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static AdmobViewFactory getInstance() {
        if (sInstance == null) {
            sInstance = new AdmobViewFactory();
        }
        return sInstance;
    }

    /**
     * Dispatches on the ad's runtime subtype; any other type, including null, gets an empty
     * AdmobView, so callers never receive null.
     */
    public AdmobView createAdView(NativeAd nativeAd, Context context) {
        if (nativeAd instanceof NativeAppInstallAd) {
            return createAppInstallView((NativeAppInstallAd) nativeAd, context);
        } else if (nativeAd instanceof NativeContentAd) {
            return createContentView((NativeContentAd) nativeAd, context);
        } else {
            // Unsupported native ad type.
            return new AdmobView(context);
        }
    }

    public AdmobView createAppInstallView(NativeAppInstallAd appInstall, Context context) {
        AdmobView adView = new AdmobView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The layout is inflated with a null parent, so the layout attributes on its root are not
        // applied; the container gets its sizing from layoutParams in addView instead.
        NativeAppInstallAdView appInstallView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.j7, null);

        // Each child is registered as an asset view of the ad view; if an id is missing from the
        // inflated layout, the setText and setImageDrawable calls below throw a
        // NullPointerException.
        appInstallView.setHeadlineView(appInstallView.findViewById(R.id.fu));
        appInstallView.setImageView(appInstallView.findViewById(R.id.fx));
        appInstallView.setBodyView(appInstallView.findViewById(R.id.fw));
        appInstallView.setCallToActionView(appInstallView.findViewById(R.id.g0));
        appInstallView.setIconView(appInstallView.findViewById(R.id.ft));

        ((TextView) appInstallView.getHeadlineView()).setText(appInstall.getHeadline());
        ((TextView) appInstallView.getBodyView()).setText(appInstall.getBody());
        ((TextView) appInstallView.getCallToActionView()).setText(appInstall.getCallToAction());
        ((ImageView) appInstallView.getIconView()).setImageDrawable(appInstall.getIcon().getDrawable());

        // Only the first image is used; when there are no images, the image view stays empty and
        // the container keeps its wrap-content width.
        List<NativeAd.Image> images = appInstall.getImages();
        if (images.size() > 0) {
            Drawable drawable = images.get(0).getDrawable();
            ((ImageView) appInstallView.getImageView()).setImageDrawable(drawable);

            // adjust for width able to expand
            ViewGroup.LayoutParams layoutParamsForImg = appInstallView.getImageView().getLayoutParams();
            int expectedHeight = layoutParamsForImg.height;
            // Scales the width so the image keeps its aspect ratio at the layout's fixed height,
            // rounding to the nearest pixel. Example: a height of 100 px and a 1200x628 drawable
            // give 100*1200/628 = 191.08, plus 0.5 is 191.58, truncated to 191. Multiplying by
            // 1.0f first keeps the arithmetic in float. This assumes the layout gives the image a
            // fixed pixel height.
            layoutParamsForImg.width = (int) (expectedHeight * 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() + 0.5f);
            appInstallView.getImageView().setLayoutParams(layoutParamsForImg);

            // Once an image is shown, the container spans the parent's width so the widened image
            // has room.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // The ad is bound only after every asset view has been registered and filled.
        appInstallView.setNativeAd(appInstall);
        adView.addView(appInstallView, layoutParams);

        return adView;
    }

    public AdmobView createContentView(NativeContentAd contentAd, Context context) {
        AdmobView adView = new AdmobView(context);
        // Starts with the same centred wrap-content sizing as the app-install path; content ads
        // register no icon view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        NativeContentAdView contentView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.j8, null);
        contentView.setHeadlineView(contentView.findViewById(R.id.g1));
        contentView.setImageView(contentView.findViewById(R.id.g2));
        contentView.setBodyView(contentView.findViewById(R.id.g4));
        contentView.setCallToActionView(contentView.findViewById(R.id.g3));

        ((TextView) contentView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) contentView.getBodyView()).setText(contentAd.getBody());
        ((TextView) contentView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images != null && images.size() > 0) {
            Drawable drawable = images.get(0).getDrawable();
            ((ImageView) contentView.getImageView()).setImageDrawable(drawable);

            // adjust for width able to expand
            ViewGroup.LayoutParams layoutParamsForImg = contentView.getImageView().getLayoutParams();
            int expectedHeight = layoutParamsForImg.height;
            layoutParamsForImg.width = (int) (expectedHeight * 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() + 0.5f);
            contentView.getImageView().setLayoutParams(layoutParamsForImg);

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        contentView.setNativeAd(contentAd);
        adView.addView(contentView, layoutParams);

        return adView;
    }

    /**
     * The listener variant of createAdView: isAdjustSize picks the layout and margins, and the
     * listener goes on the ad-mark image for either subtype.
     */
    public AdmobView createAdViewWithListener(NativeAd nativeAd, Context context, boolean isAdjustSize, View.OnClickListener listener) {
        if (nativeAd instanceof NativeAppInstallAd) {
            return createAppInstallViewWithListener((NativeAppInstallAd) nativeAd, context, isAdjustSize, listener);
        } else if (nativeAd instanceof NativeContentAd) {
            return createContentViewWithListener((NativeContentAd) nativeAd, context, isAdjustSize, listener);
        } else {
            // Unsupported native ad type.
            return new AdmobView(context);
        }
    }

    public AdmobView createAppInstallViewWithListener(NativeAppInstallAd appInstall, Context context, boolean isAdjustSize, View.OnClickListener listener) {
        AdmobView adView = new AdmobView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


        NativeAppInstallAdView appInstallView = null;
        // With isAdjustSize, layout i2 is used with a top margin and equal left and right margins;
        // otherwise i1 is used with top and bottom margins. Both branches use the same top margin
        // dimension.
        if (isAdjustSize) {
            appInstallView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.i2, null);
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.mt);
            layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.l9);
            layoutParams.rightMargin = layoutParams.leftMargin;
        } else {
            appInstallView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.i1, null);
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.mt);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.hz);
        }
        appInstallView.setHeadlineView(appInstallView.findViewById(R.id.fu));
        appInstallView.setImageView(appInstallView.findViewById(R.id.fx));
        appInstallView.setBodyView(appInstallView.findViewById(R.id.fw));
        appInstallView.setCallToActionView(appInstallView.findViewById(R.id.g0));
        appInstallView.setIconView(appInstallView.findViewById(R.id.ft));

        ((TextView) appInstallView.getHeadlineView()).setText(appInstall.getHeadline());
        ((TextView) appInstallView.getBodyView()).setText(appInstall.getBody());
        ((Button) appInstallView.getCallToActionView()).setText(appInstall.getCallToAction());
        ((ImageView) appInstallView.getIconView()).setImageDrawable(appInstall.getIcon().getDrawable());

        List<NativeAd.Image> images = appInstall.getImages();
        // Unlike createAppInstallView, the image width is not recomputed here, so sizing is left
        // to the inflated layout, and the container stays at wrap-content width.
        if (images.size() > 0) {
            Drawable drawable = images.get(0).getDrawable();
            ((ImageView) appInstallView.getImageView()).setImageDrawable(drawable);

        }

        appInstallView.setNativeAd(appInstall);
        // The ad-mark image is looked up by id in whichever layout was inflated, so both layouts
        // must contain it; the caller's listener handles its clicks.
        ImageView adMark = (ImageView) appInstallView.findViewById(R.id.g_);
        adMark.setOnClickListener(listener);
        adView.addView(appInstallView, layoutParams);

        return adView;
    }

    public AdmobView createContentViewWithListener(NativeContentAd contentAd, Context context, boolean isAdjustSize, View.OnClickListener listener) {
        AdmobView adView = new AdmobView(context);
        // This path starts at MATCH_PARENT width rather than WRAP_CONTENT, so the content card
        // spans the parent even when there is no image.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        NativeContentAdView contentView;
        if (isAdjustSize) {
            contentView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.i4, null);
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.mt);
            layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.l9);
            layoutParams.rightMargin = layoutParams.leftMargin;
        } else {
            contentView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.i3, null);
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.mt);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.hz);
        }

        // This image view is not registered as an asset; when an image exists, it is given the
        // same first drawable as the registered image view.
        ImageView adLeftImage = (ImageView) contentView.findViewById(R.id.a_y);
        contentView.setHeadlineView(contentView.findViewById(R.id.g1));
        contentView.setImageView(contentView.findViewById(R.id.g2));
        contentView.setBodyView(contentView.findViewById(R.id.g4));
        contentView.setCallToActionView(contentView.findViewById(R.id.g3));

        ((TextView) contentView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) contentView.getBodyView()).setText(contentAd.getBody());
        ((Button) contentView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();
        if (images != null && images.size() > 0) {
            Drawable drawable = images.get(0).getDrawable();
            ((ImageView) contentView.getImageView()).setImageDrawable(drawable);
            adLeftImage.setImageDrawable(drawable);

        }

        contentView.setNativeAd(contentAd);
        ImageView adMark = (ImageView) contentView.findViewById(R.id.g_);
        adMark.setOnClickListener(listener);
        adView.addView(contentView, layoutParams);

        return adView;
    }


    /**
     * 获取Gallery的广告展示视图
     * @return 广告View
     */
    public GalleryAdmobAdView createGalleryView(NativeAd nativeAd,
            Context context) {
        // The gallery and sticker views build themselves from the ad; the factory only passes the
        // context and the ad through.
        return new GalleryAdmobAdView(context, nativeAd);
    }

    /**
     * 获取Sticker台的广告展示视图
     * @return 广告View
     */
    public StickerAdmobAdView createStickerView(NativeAd nativeAd,
            Context context) {
        return new StickerAdmobAdView(context, nativeAd);
    }


}
