/*
 * Share-screen view that shows one Facebook native ad: icon, title, body, cover media,
 * call-to-action text and the AdChoices badge. The constructors inflate the layout and find the
 * child views. setFbInfo then fills those views and registers them for the ad's interaction
 * tracking, and onDetachedFromWindow unregisters the ad when the view leaves the window. Only the
 * constructor that takes an AdCloseListener wires the close button to a callback, and it is the
 * one ShareAdManager uses.
 */
package com.jalvanex.camera.image.shareimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdChoiceBinder;
import com.jalvanex.camera.filterstore.sticker.AdCloseListener;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.screenlock.chargelocker.mainview.adstyle.view.FacebookAdBaseView;

import java.util.ArrayList;
import java.util.List;

public class ShareImageFacebookNativeView extends FacebookAdBaseView
        implements View.OnClickListener
{
    private Context context;
    private AdCloseListener closeListener;
    private TextView ctaText;
    private MediaView mediaView;
    private FrameLayout adChoicesLayout;

    public ShareImageFacebookNativeView(Context context, AdCloseListener listener)
    {
        super(context);
        this.closeListener = listener;
        this.context = context;
        initViews();

    }

    public ShareImageFacebookNativeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ShareImageFacebookNativeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.j9, this);
        iconImage = (ImageView)view.findViewById(R.id.dv);
        ctaText = (TextView)view.findViewById(R.id.t1);
        mediaView = (MediaView)view.findViewById(R.id.a5z);
        titleText = (TextView)view.findViewById(R.id.title);
        bodyText = (TextView)view.findViewById(R.id.a61);

        // The close button only forwards to the listener. Removing or hiding the view is left to
        // that listener, and with a null listener the tap does nothing.
        View adClose = view.findViewById(R.id.ad_close_img);
        adClose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(closeListener != null)
                {
                    closeListener.onAdClose();
                }
            }
        });

        ctaText.setOnClickListener(this);
        mediaView.setOnClickListener(this);

        adChoicesLayout = (FrameLayout)view.findViewById(R.id.ad_choice_layout);
    }

    /**
     * This method is empty, so CTA and media taps do nothing through this listener. Ad clicks rely
     * on what registerViewForInteraction binds.
     */
    @Override
    public void onClick(View v)
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Expects a non-null ad that has a cover image. nativeAd is stored first because
     * onDetachedFromWindow unregisters whatever that inherited field holds.
     */
    @Override
    public void setFbInfo(NativeAd fbAd)
    {
        this.nativeAd = fbAd;
        // Setting the Text.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconImage);
        titleText.setText(nativeAd.getAdTitle());
        bodyText.setText(nativeAd.getAdBody());
        mediaView.setNativeAd(nativeAd);


        NativeAd.Image image = nativeAd.getAdCoverImage();
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // Keeps the cover's aspect ratio at the layout's height, rounding by adding 0.5 before the
        // int cast. For example, a 200 px height and a 1200x628 cover give 200*1200/628 = 382.17,
        // plus 0.5 = 382.67, so the width is 382.
        int newWidth = (int) (layoutParams.height * 1.0F * image.getWidth() / image.getHeight()
                + 0.5F);
        layoutParams.width = newWidth;
        mediaView.setLayoutParams(layoutParams);

        // Setting the CTA button
        ctaText.setText(fbAd.getAdCallToAction());

        AdChoiceBinder.bind(getContext(), fbAd, adChoicesLayout);

        // All clickable views
        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(iconImage);
        clickableViews.add(titleText);
        clickableViews.add(ctaText);
        clickableViews.add(bodyText);
        clickableViews.add(mediaView);

        // Binding to nativeAd
        fbAd.registerViewForInteraction(this, clickableViews);
    }

    /**
     * Simulates a tap on this whole view through performClick.
     */
    @Override
    public void myClick()
    {
        performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any Throwable from unregistering is caught and logged, so an error in the ad library
        // cannot break the detach.
        if (nativeAd != null) {
            try {
                nativeAd.unregisterView();
            } catch (Throwable e) {
                DebugLog.error("ShareImageFacebookNativeView", "", e);
            }
        }

    }
}
