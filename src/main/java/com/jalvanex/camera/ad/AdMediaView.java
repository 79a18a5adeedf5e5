/*
 * Shows a Facebook native ad in a card whose main area is the SDK's MediaView rather than a plain
 * image. show asks AdManager for the current ad. bindAd fills the icon, title, body and
 * call-to-action, hands the ad to the MediaView and adds the AdChoices badge through
 * AdChoiceBinder. It sizes the media area from the cover image's reported dimensions and registers
 * five child views with the SDK as click targets. That registration is released when the view
 * detaches, and a caller-supplied listener handles the close button.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.PictureViewActivity;

import java.util.ArrayList;
import java.util.List;

public class AdMediaView extends IPreviewAdView {

	// 广告点击区域
	private View clickArea;
	// 广告图标
	private KPNetworkImageView iconView;
	// 广告标题
	private TextView titleView;
	// 广告正文
	private TextView bodyView;
	// 广告封面图
	private MediaView mediaView;
	// 行动按钮
	private TextView ctaView;
	
	/**
	 * The ad bound by the last successful bindAd. Detaching unregisters it and nulls it, so a
	 * second detach does nothing.
	 */
	private NativeAd nativeAd;
	
	private boolean landscape = false;

	private ImageView closeButton;

	private FrameLayout adChoiceLayout;

	public AdMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(false);
	}

	public AdMediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(false);
	}

	public AdMediaView(Context context, boolean landscape) {
		super(context);
		inflateLayout(landscape);
	}

	private void inflateLayout(boolean landscape){
		this.landscape = landscape;
		if(this.landscape){
			LayoutInflater.from(getContext()).inflate(R.layout.ad_image_layout_landscape,
					this, true);
		}else{
			LayoutInflater.from(getContext()).inflate(R.layout.ad_image_layout,
					this, true);
		}
		setBackgroundResource(R.color.preview_main_bg);
		clickArea = findViewById(R.id.g9);
		iconView = (KPNetworkImageView) findViewById(R.id.dv);
		titleView = (TextView) findViewById(R.id.title);
		bodyView = (TextView) findViewById(R.id.gc);
		mediaView = (MediaView) findViewById(R.id.image);
		ctaView = (TextView) findViewById(R.id.dh);
		closeButton = (ImageView) findViewById(R.id.g_);
		adChoiceLayout = (FrameLayout) findViewById(R.id.ad_choice_layout);
	}

	@Override
	public void setCloseListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	/**
	 * The type argument is unused. When AdManager has no Facebook ad, the card is left unchanged.
	 */
	@Override
	public void show(int type) {
		FacebookAdWrapper adWrapper = AdManager.getFacebookAd();
		if(adWrapper != null){
			bindAd(adWrapper);
		}
	}

	private void bindAd(FacebookAdWrapper adWrapper){
		NativeAd temp = adWrapper.getNativeAd();
		if(temp != null){
			nativeAd = temp;
			NativeAd.Image adIcon = nativeAd.getAdIcon();
			iconView.setImageUrl(adIcon != null ? adIcon.getUrl() : null);
			titleView.setText(nativeAd.getAdTitle());
			bodyView.setText(nativeAd.getAdBody());
			NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
			mediaView.setNativeAd(nativeAd);
			AdChoiceBinder.bind(getContext(), nativeAd, adChoiceLayout);
			// Uses the same rule as the image card: the width is (screen width - 48dp) * 2 / 3 and
			// the height follows the cover's ratio, so a 624 px width and a 1200x628 cover give
			// 326 px. With no cover, both sizes are 0, and infinity times 0 becomes NaN, which
			// casts to a height of 0. This cast needs a LinearLayout parent.
			if(landscape){
				float dimentionWidth = (ImageUtils.screenWidth -
						ImageUtils.dpToPx(getResources(), 48)) * 1.0f / 3 * 2;
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
				final int ch =  adCoverImage != null ? adCoverImage.getHeight() : 0;
				final int cw =  (adCoverImage != null ? adCoverImage.getWidth() : 0);
				params.height = (int)(dimentionWidth * 1.0f / cw * ch);
				params.width = (int) (dimentionWidth);
				mediaView.setLayoutParams(params);
			}else{
				// In portrait the media area spans the full screen width, with height scaled by
				// the same factor. The cast needs a RelativeLayout parent.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
				final int h = adCoverImage != null ? adCoverImage.getHeight() : 0;
				final int w = (adCoverImage != null ? adCoverImage.getWidth() : 0);
				params.height = (int) (h * (PictureViewActivity.SCREEN_WIDTH * 1.0f / w));
				params.width = PictureViewActivity.SCREEN_WIDTH;
				mediaView.setLayoutParams(params);
			}
			ctaView.setText(nativeAd.getAdCallToAction());
			// Passing an explicit list limits the ad's click targets to these five children. The
			// close button and the AdChoices badge are not in the list.
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(iconView);
			clickableViews.add(titleView);
			clickableViews.add(bodyView);
			clickableViews.add(mediaView);
			clickableViews.add(ctaView);
			nativeAd.registerViewForInteraction(clickArea, clickableViews);
		}
	}

	private int position;

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// If the SDK throws while unregistering, the error is logged instead of escaping the
		// detach callback, and the reference is then kept.
		if(nativeAd != null){
			try
			{
				nativeAd.unregisterView();
				nativeAd = null;
			} catch (Throwable e) {
				DebugLog.error("AdImageView", "", e);
			}

		}
	}
}
