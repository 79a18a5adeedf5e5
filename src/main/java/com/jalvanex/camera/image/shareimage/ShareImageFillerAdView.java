/*
 * Share-screen view for an offline filler ad described by an AdInfoBean. The constructors inflate
 * the layout and locate the icon, banner, title, body and CTA views. setFillerAdInfo fills those
 * views from the bean and makes both the CTA and the whole view clickable. A tap then hands the
 * bean to AdSdkApi with the entrance position, while ShareAdManager reports the matching show.
 */
package com.jalvanex.camera.image.shareimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;

public class ShareImageFillerAdView extends RelativeLayout implements View.OnClickListener
{
    /**
     * The bean behind the displayed content. onClick passes it on unchanged.
     */
    protected AdInfoBean adInfo;


    private Context context;
    protected KPNetworkImageView iconImage;
    protected TextView titleText;
    private KPNetworkImageView bannerImage;
    protected TextView bodyText;
    private TextView ctaText;

    public ShareImageFillerAdView(Context context)
    {
        super(context);
        this.context = context;
        initViews();

    }

    public ShareImageFillerAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ShareImageFillerAdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.j_, this);
        iconImage = (KPNetworkImageView)view.findViewById(R.id.dv);
        ctaText = (TextView)view.findViewById(R.id.t1);
        bannerImage = (KPNetworkImageView)view.findViewById(R.id.a5z);
        titleText = (TextView)view.findViewById(R.id.title);
        bodyText = (TextView)view.findViewById(R.id.a61);
    }

    @Override
    public void onClick(View v)
    {
        // Both the CTA text and the root view route here, so a tap anywhere in the view sends the
        // same click report.
        if(adInfo != null)
        {
            AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), adInfo, AdConstants.ENTRANCE, null, false);
        }
    }

    /**
     * adInfo must be non-null because the fields are read right after assignment. Calling this
     * again rebinds the views to the new ad.
     */
    public void setFillerAdInfo(AdInfoBean adInfo)
    {
        this.adInfo = adInfo;
        iconImage.setImageUrl(adInfo.getIcon());
        titleText.setText(adInfo.getName());
        bodyText.setText(adInfo.getRemdMsg());
        bannerImage.setImageUrl(adInfo.getBanner());
        // The CTA label is a fixed string resource rather than text taken from the bean.
        ctaText.setText(R.string.fq);
        ctaText.setOnClickListener(this);
        setOnClickListener(this);
    }
}
