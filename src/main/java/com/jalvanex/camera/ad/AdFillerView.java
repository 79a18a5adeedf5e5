/*
 * Shows an ad from the in-app ad SDK as a card. The constructor picks a portrait or landscape
 * layout and caches its child views. load then copies an AdInfoBean's icon, name, message and
 * banner into those views, and sends taps on the call-to-action button or the click area back to
 * the SDK. The cover image is resized only when its bitmap arrives, to match the bitmap's aspect
 * ratio. The card also stores a list position for AdPositionHolder and exposes a close button
 * whose listener the caller supplies.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.wrapper.FillerAdWrapper;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.PictureViewActivity;

public class AdFillerView extends RelativeLayout implements AdPositionHolder {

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
	
	private ImageView closeButton;
	
	/**
	 * The ad bound by the most recent successful load. The click listener reads this field at tap
	 * time, so a later load also redirects earlier listeners to the new ad.
	 */
	private AdInfoBean adInfo;
	
	private boolean landscape = false;

	public AdFillerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(false);
	}

	public AdFillerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(false);
	}

	public AdFillerView(Context context, boolean landscape) {
		super(context);
		inflateLayout(landscape);
	}

	/**
	 * This must run before any other method, because every later call uses the views cached here.
	 * Both XML constructors pass false, so inflated cards are always portrait.
	 */
	private void inflateLayout(boolean landscape){
		this.landscape = landscape;
		if(this.landscape){
			LayoutInflater.from(getContext()).inflate(R.layout.ds,
					this, true);
		}else{
			LayoutInflater.from(getContext()).inflate(R.layout.dr,
					this, true);
		}
		setBackgroundResource(R.color.preview_main_bg);
		clickArea = findViewById(R.id.g9);
		iconView = (KPNetworkImageView) findViewById(R.id.dv);
		titleView = (TextView) findViewById(R.id.title);
		bodyView = (TextView) findViewById(R.id.gc);
		choiceIcon = (ImageView) findViewById(R.id.gd);
		coverImage = (KPNetworkImageView) findViewById(R.id.image);
		ctaButton = (Button) findViewById(R.id.dh);
		closeButton = (ImageView) findViewById(R.id.g_);
	}

	public void setCloseListener(View.OnClickListener listener){
		closeButton.setOnClickListener(listener);
	}

	/**
	 * If the wrapper has no ad info, the card, its texts and its listeners stay as they were.
	 */
	public void load(FillerAdWrapper adWrapper){
		AdInfoBean temp = adWrapper.getAdInfo();
		if(temp != null){
			adInfo = temp;
			iconView.setImageUrl(adInfo.getIcon());
			titleView.setText(adInfo.getName());
			bodyView.setText(adInfo.getRemdMsg());
			coverImage.setImageLoadedListener(new KPNetworkImageView.ImageLoadedListener() {
				@Override
				public boolean onImageLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						// In landscape the cover gets two thirds of the screen width minus 48dp,
						// and its height keeps the bitmap's ratio. For example, on a 1080 px
						// screen where 48dp is 144 px, the width is 936 / 3 * 2 = 624 px, and a
						// 1200x628 bitmap gets 628 * 0.52 = 326 px of height.
						if (landscape) {
							float dimentionWidth = (ImageUtils.screenWidth -
									ImageUtils.dpToPx(getResources(), 48)) * 1.0f / 3 * 2;
							ViewGroup.LayoutParams params = coverImage.getLayoutParams();
							params.height = (int) (bitmap.getHeight() * (1.0f * dimentionWidth / bitmap.getWidth()));
							params.width = (int) dimentionWidth;
							coverImage.setLayoutParams(params);
						} else {
							// In portrait the cover spans the full screen width and keeps the
							// bitmap's ratio. The cast requires the cover's parent in the portrait
							// layout to be a RelativeLayout.
							LayoutParams params = (LayoutParams) coverImage.getLayoutParams();
							int height = bitmap.getHeight();
							int width = bitmap.getWidth();
							params.height = (int) (height * (PictureViewActivity.SCREEN_WIDTH * 1.0f / width));
							params.width = PictureViewActivity.SCREEN_WIDTH;
							coverImage.setLayoutParams(params);
						}
					}
					return false;
				}
			});
			coverImage.setImageUrl(adInfo.getBanner());
			ctaButton.setText(R.string.fq);

			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), adInfo, null, null, false);
				}
			};
			ctaButton.setOnClickListener(clickListener);
			clickArea.setOnClickListener(clickListener);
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
	}
	
}
