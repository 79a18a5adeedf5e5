/*
 * Shows the row of eleven tool buttons (crop, rotate, sticker, beauty, doodle, blur, text, mirror,
 * pip, frame and magazine) plus two "new" badges. onFinishInflate looks up every view, shows the
 * badges according to AppSettings, sets the width of each child of the button container from the
 * screen width, then applies the host activity's theme. One click listener given to
 * setOnClickListener is shared by all eleven buttons, so the caller tells them apart by the
 * clicked view. Any method that touches buttons or badges relies on inflation having happened
 * first.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.utils.AppSettings;

public class OtherBarView extends LinearLayout {

	private LinearLayout buttonContainer;
	private CustomTabButton cropButton;
	private CustomTabButton rotateButton;
	private CustomTabButton stickerButton;
	private CustomTabButton doodleButton;
	private CustomTabButton blurButton;
	private CustomTabButton textButton;
	private CustomTabButton beautyButton;
	private CustomTabButton mirrorButton;
	private CustomTabButton pipButton;
	private CustomTabButton frameButton;
	private CustomTabButton magazineButton;
	/**
	 * Guards setOnClickListener, which needs the buttons looked up by onFinishInflate.
	 */
	private boolean initialized = false;
	/**
	 * The context must be a CustomThemeActivity, or the constructor's cast throws.
	 */
	private CustomThemeActivity activity;
	private ImageView magazineBadge;
	private ImageView beautyBadge;

	public OtherBarView(Context context) {
		this(context, null);
	}

	public OtherBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (CustomThemeActivity) getContext();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		buttonContainer = (LinearLayout) findViewById(R.id.ez);
		cropButton = (CustomTabButton) findViewById(R.id.a9_);
		rotateButton = (CustomTabButton) findViewById(R.id.a09);
		stickerButton = (CustomTabButton) findViewById(R.id.a9a);
		beautyButton = (CustomTabButton) findViewById(R.id.a9b);
		doodleButton = (CustomTabButton) findViewById(R.id.a9d);
		blurButton = (CustomTabButton) findViewById(R.id.a9e);
		textButton = (CustomTabButton) findViewById(R.id.a9f);
		mirrorButton = (CustomTabButton) findViewById(R.id.a0_);
		pipButton = (CustomTabButton) findViewById(R.id.a9g);
		frameButton = (CustomTabButton) findViewById(R.id.a9h);
		magazineButton = (CustomTabButton) findViewById(R.id.a9i);
		magazineBadge = (ImageView) findViewById(R.id.a9j);
		beautyBadge = (ImageView) findViewById(R.id.a9c);
		// The magazine badge is shown or hidden explicitly here.
		if (AppSettings.isMagazineNew()) {
			magazineBadge.setVisibility(View.VISIBLE);
		} else {
			magazineBadge.setVisibility(View.GONE);
		}
		// The beauty badge is only ever made visible here; otherwise it keeps the visibility it
		// has from the layout.
		if (AppSettings.isBeautyNew()) {
			beautyBadge.setVisibility(View.VISIBLE);
		}

		// Every child of the container gets the same width, so about five and a half buttons fill
		// the screen width; for example a width of 1080 gives 193 after truncation.
		final int buttonWidth = (int) (ImageUtils.screenWidth / 5.58f);
		int count = buttonContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = buttonContainer.getChildAt(i);
			// The cast assumes every child sits in a LinearLayout, which holds because the
			// container is one.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.width = buttonWidth;
			view.setLayoutParams(params);
		}
		// Set before theming so that the buttons are known to exist from here on.
		initialized = true;
		doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
		if (activity.isDefaultTheme()) {
			doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
		}
	}

	/**
	 * The listener is passed to the buttons rather than to the bar itself, and a call made before
	 * inflation is dropped rather than stored.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		if (initialized) {
			cropButton.setOnClickListener(l);
			rotateButton.setOnClickListener(l);
			stickerButton.setOnClickListener(l);
			doodleButton.setOnClickListener(l);
			blurButton.setOnClickListener(l);
			textButton.setOnClickListener(l);
			beautyButton.setOnClickListener(l);
			mirrorButton.setOnClickListener(l);
			pipButton.setOnClickListener(l);
			frameButton.setOnClickListener(l);
			magazineButton.setOnClickListener(l);
		}
	}

	public void doColorUIChange(int primaryColor, int emphasisColor){
	}

	/**
	 * Gives all eleven buttons the same themed text colour with a transparent second colour, their
	 * own icon and the shared selector background.
	 */
	public void doThemeChanged(int primaryColor, int emphasisColor){
		setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));

		int themeColor = activity
				.getThemeColor(R.color.image_edit_sencond_text_color);
		cropButton.setTextColor(themeColor,Color.TRANSPARENT);
		rotateButton.setTextColor(themeColor,Color.TRANSPARENT);
		stickerButton.setTextColor(themeColor,Color.TRANSPARENT);
		beautyButton.setTextColor(themeColor, Color.TRANSPARENT);
		doodleButton.setTextColor(themeColor,Color.TRANSPARENT);
		blurButton.setTextColor(themeColor,Color.TRANSPARENT);
		textButton.setTextColor(themeColor,Color.TRANSPARENT);
		mirrorButton.setTextColor(themeColor,Color.TRANSPARENT);
		pipButton.setTextColor(themeColor,Color.TRANSPARENT);
		frameButton.setTextColor(themeColor,Color.TRANSPARENT);
		magazineButton.setTextColor(themeColor,Color.TRANSPARENT);

		cropButton.setThemeImageRes(R.drawable.image_edit_tool_crop, -1);
		cropButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		rotateButton.setThemeImageRes(R.drawable.image_edit_tool_rotate, -1);
		rotateButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		stickerButton.setThemeImageRes(R.drawable.image_edit_tool_sticker, -1);
		stickerButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		beautyButton.setThemeImageRes(R.drawable.image_edit_tool_beauty, -1);
		beautyButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		doodleButton.setThemeImageRes(R.drawable.image_edit_tool_doodle, -1);
		doodleButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		blurButton.setThemeImageRes(R.drawable.image_edit_tool_blur, -1);
		blurButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		textButton.setThemeImageRes(R.drawable.image_edit_tool_text, -1);
		textButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		mirrorButton.setThemeImageRes(R.drawable.image_edit_tool_mirror, -1);
		mirrorButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		pipButton.setThemeImageRes(R.drawable.image_edit_tool_pip, -1);
		pipButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		frameButton.setThemeImageRes(R.drawable.image_edit_tool_frame, -1);
		frameButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
		magazineButton.setThemeImageRes(R.drawable.collage_magazine_icon, -1);
		magazineButton.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg_selector));
	}

	/**
	 * Only hides the magazine badge.
	 */
	public void stopMagazineAnimation() {
		magazineBadge.setVisibility(View.GONE);
	}
	
	/**
	 * Only hides the beauty badge.
	 */
	public void stopBeautyAnimation(){
		beautyBadge.setVisibility(View.GONE);
	}

}
