/*
 * Shows a Facebook native ad as a white vertical card. The views are cached once from the inflated
 * layout. load fills the icon, title, body and call-to-action, sets the height of the ad area, and
 * registers that area with the ad SDK for clicks. A separate no-ad area takes a click listener
 * from the caller.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;

public class GalleryAdView extends LinearLayout {

	// 广告图标
	private KPNetworkImageView iconView;
	// 广告标题
	private TextView titleView;
	// 广告内容
	private TextView contentView;
	// 行动按钮
	private Button ctaButton;

	private RelativeLayout clickArea;
	private LinearLayout noAdArea;

	public GalleryAdView(Context context){
		this(context, null);
	}

	public GalleryAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.ee,
				this, true);
		setBackgroundColor(Color.WHITE);
		setOrientation(VERTICAL);
		iconView = (KPNetworkImageView)findViewById(R.id.ad_icon);
		titleView = (TextView)findViewById(R.id.ad_title);
		contentView = (TextView)findViewById(R.id.ad_content);
		ctaButton = (Button)findViewById(R.id.ad_button);
		clickArea = (RelativeLayout) findViewById(R.id.g9);
		noAdArea = (LinearLayout) findViewById(R.id.wc);
	}

	/**
	 * A null ad changes nothing. Otherwise the click area's height becomes adHeight pixels, and
	 * the cast requires the click area to sit directly inside a LinearLayout.
	 */
	public void load(NativeAd ad, int adHeight){
		if(ad != null){
			LayoutParams params = (LayoutParams) clickArea.getLayoutParams();
			params.height = adHeight;
			clickArea.setLayoutParams(params);
			NativeAd.Image adIcon = ad.getAdIcon();
			iconView.setImageUrl(adIcon != null ? adIcon.getUrl() : null);
			titleView.setText(ad.getAdTitle());
			contentView.setText(ad.getAdBody());
			ctaButton.setText(ad.getAdCallToAction());
			// The whole click area, including its children, becomes the ad's click target.
			ad.registerViewForInteraction(clickArea);
		}
	}

	public void setNoAdClickedListener(View.OnClickListener clickListener){
		noAdArea.setOnClickListener(clickListener);
	}
}
