/*
 * Builds a white card around a Google Mobile Ads native ad, with the ad type chosen once in the
 * constructor. An app-install ad and a content ad each get their own inflated layout. That
 * layout's asset views are registered with the SDK's ad view, filled from the ad, and centred in
 * this frame. The click area and no-ad area are then looked up in whichever layout was added, so
 * load can set the ad's height and callers can attach a no-ad listener.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jalvanex.camera.R;

import java.util.List;

public class GalleryAdmobAdView extends FrameLayout {

	private RelativeLayout clickArea;
	private LinearLayout noAdArea;

	public GalleryAdmobAdView(Context context, NativeAd ad){
		super(context);
		populateAd(ad);
	}

	private void populateAd(NativeAd ad){
		setBackgroundColor(Color.WHITE);
		if(ad instanceof NativeAppInstallAd){
			addInstallView((NativeAppInstallAd)ad, getContext());
		}else if(ad instanceof NativeContentAd){
			addContentView((NativeContentAd)ad, getContext());
		}
		// Any other ad type adds no child. Both fields then stay null, so load and
		// setNoAdClickedListener need one of the two handled ad types.
		clickArea = (RelativeLayout) findViewById(R.id.g9);
		noAdArea = (LinearLayout) findViewById(R.id.wc);
	}

	private void addInstallView(NativeAppInstallAd ad, Context context){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.gravity = Gravity.CENTER;
		// The layout is inflated without a parent, so its root takes the centred WRAP_CONTENT
		// params only when it is added at the end.
		View view = LayoutInflater.from(context).inflate(R.layout.ef, null);
		NativeAppInstallAdView adView = (NativeAppInstallAdView) view.findViewById(R.id.ad_view);
		// Asset views are registered before setNativeAd at the end, so the SDK knows which views
		// belong to the ad when it is attached.
		adView.setHeadlineView(adView.findViewById(R.id.fu));
		adView.setBodyView(adView.findViewById(R.id.fw));
		adView.setCallToActionView(adView.findViewById(R.id.g0));
		adView.setIconView(adView.findViewById(R.id.ft));
		// The filling that follows reads the icon's drawable and the star rating's float value
		// directly, so an install ad must supply both.
		adView.setStarRatingView(adView.findViewById(R.id.fv));

		((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
		((TextView) adView.getBodyView()).setText(ad.getBody());
		((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
		((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());

		adView.setNativeAd(ad);
		addView(view, params);
	}

	private void addContentView(NativeContentAd ad, Context context){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.gravity = Gravity.CENTER;
		View view = LayoutInflater.from(context).inflate(R.layout.eg, null);
		NativeContentAdView adView = (NativeContentAdView) view.findViewById(R.id.ad_view);
		adView.setHeadlineView(adView.findViewById(R.id.g1));
		adView.setImageView(adView.findViewById(R.id.g2));
		adView.setBodyView(adView.findViewById(R.id.g4));
		adView.setCallToActionView(adView.findViewById(R.id.g3));

		((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
		((TextView) adView.getBodyView()).setText(ad.getBody());
		((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

		// Only the first image is shown. With a null or empty list, the image view keeps whatever
		// the layout gave it.
		List<NativeAd.Image> images = ad.getImages();
		if(images != null && images.size() > 0){
			Drawable drawable = images.get(0).getDrawable();
			((ImageView) adView.getImageView()).setImageDrawable(drawable);
		}
		adView.setNativeAd(ad);
		addView(view, params);
	}

	/**
	 * Sets the ad area's height in pixels. The cast needs the click area to be a direct child of a
	 * FrameLayout, and the constructor must have added one of the two ad layouts.
	 */
	public void load(int adHeight){
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) clickArea.getLayoutParams();
		params.height = adHeight;
		clickArea.setLayoutParams(params);
	}

	public void setNoAdClickedListener(View.OnClickListener clickListener){
		noAdArea.setOnClickListener(clickListener);
	}
}
