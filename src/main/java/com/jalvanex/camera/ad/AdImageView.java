/*
 * Shows a Facebook native ad as a picture card. show asks AdManager for a Facebook ad wrapper and,
 * if one exists, bindAd fills the cached views with the ad's icon, title, body, cover URL and
 * call-to-action. It then registers the click area with the SDK. The cover's size is computed
 * straight away from the size the ad reports, not from the loaded bitmap. When the view leaves the
 * window, the ad's interaction binding is released again.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.PictureViewActivity;

public class AdImageView extends IPreviewAdView {

	// 广告点击区域
	private View clickArea;
	// 广告图标
	private KPNetworkImageView iconView;
	// 广告标题
	private TextView titleView;
	// 广告正文
	private TextView bodyView;
	// 广告标志
	private ImageView choiceIcon;
	// 广告封面图
	private KPNetworkImageView coverImage;
	// 行动按钮
	private Button ctaButton;
	
	/**
	 * Set only when bindAd receives a non-null ad, and cleared after a successful unregister on
	 * detach.
	 */
	private NativeAd nativeAd;
	
	private boolean landscape = false;

	public AdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(false);
	}

	public AdImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(false);
	}

	public AdImageView(Context context, boolean landscape) {
		super(context);
		inflateLayout(landscape);
	}

	private void inflateLayout(boolean landscape){
		this.landscape = landscape;
		if(this.landscape){
			LayoutInflater.from(getContext()).inflate(R.layout.ad_image_layout_landscape_n,
					this, true);
		}else{
			LayoutInflater.from(getContext()).inflate(R.layout.ad_image_layout_n,
					this, true);
		}

		setBackgroundColor(Color.BLACK);
		clickArea = findViewById(R.id.g9);
		iconView = (KPNetworkImageView) findViewById(R.id.dv);
		titleView = (TextView) findViewById(R.id.title);
		bodyView = (TextView) findViewById(R.id.gc);
		choiceIcon = (ImageView) findViewById(R.id.gd);
		coverImage = (KPNetworkImageView) findViewById(R.id.image);
		ctaButton = (Button) findViewById(R.id.dh);
	}

	/**
	 * The type argument is not read. When no Facebook ad is available, the card keeps whatever it
	 * showed before.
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
			coverImage.setDefaultImageResId(R.drawable.ad_default);
			coverImage.setImageUrl(adCoverImage != null ? adCoverImage.getUrl() : null);
			// In landscape the width is (screen width - 48dp) * 2 / 3 and the height follows the
			// cover's ratio. With no cover, both sizes are 0: the float division gives infinity,
			// infinity times 0 is NaN, and the int cast makes the height 0. This cast needs a
			// LinearLayout parent.
			if(landscape){
				float dimentionWidth = (ImageUtils.screenWidth -
						ImageUtils.dpToPx(getResources(), 48)) * 1.0f / 3 * 2;
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
				final int ch =  adCoverImage != null ? adCoverImage.getHeight() : 0;
				final int cw =  (adCoverImage != null ? adCoverImage.getWidth() : 0);
				params.height = (int)(dimentionWidth * 1.0f / cw * ch);
				params.width = (int) (dimentionWidth);
				coverImage.setLayoutParams(params);
			}else{
				// In portrait the cover spans the full screen width, and height = cover height *
				// screen width / cover width. For example, a 1200x628 cover on a 1080 px screen
				// gets 628 * 0.9 = 565 px. This branch needs a RelativeLayout parent.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
				final int h = adCoverImage != null ? adCoverImage.getHeight() : 0;
				final int w = (adCoverImage != null ? adCoverImage.getWidth() : 0);
				params.height = (int) (h * (PictureViewActivity.SCREEN_WIDTH * 1.0f / w));
				params.width = PictureViewActivity.SCREEN_WIDTH;
				coverImage.setLayoutParams(params);
			}
			ctaButton.setText(nativeAd.getAdCallToAction());
			// Only the click area is passed in, so the whole area becomes the ad's click target.
			nativeAd.registerViewForInteraction(clickArea);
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
		// Releases the SDK binding when the view detaches. A Throwable from the SDK is only
		// logged, so it does not propagate out of the callback, and in that case the reference is
		// kept.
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
