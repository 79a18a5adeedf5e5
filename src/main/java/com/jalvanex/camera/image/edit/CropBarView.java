/*
 * Offers six aspect-ratio buttons and passes the chosen width and height to the crop image view.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvanex.camera.R;
import com.jalvanex.camera.ui.AnimationCropImageView;

/**
 * Crop tool: picks the crop frame's aspect ratio (free, 1:1, 3:4, 4:3, 9:16, 16:9).
 */
public class CropBarView extends ToolBarView {

	/**
	 * Rows match the button order in init; {0, 0} is the free ratio.
	 */
	private static final int[][] RATIOS = { { 0, 0 }, { 1, 1 }, { 3, 4 }, { 4, 3 }, { 9, 16 }, { 16, 9 } };

	private AnimationCropImageView cropImageView;

	public CropBarView(Context context) {
		this(context, null);
	}

	public CropBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimationCropImageView(AnimationCropImageView view) {
		cropImageView = view;
	}

	public void init() {
		addButtons(R.string.editor_crop_free, R.string.editor_crop_1_1, R.string.editor_crop_3_4,
				R.string.editor_crop_4_3, R.string.editor_crop_9_16, R.string.editor_crop_16_9);
		// Marks the free button without calling the crop view, so its current ratio is left as it
		// is.
		select(0);
	}

	@Override
	protected void onButtonClick(int index) {
		select(index);
		// The third button, for example, sends 3 and 4.
		cropImageView.setAspectRatio(RATIOS[index][0], RATIOS[index][1]);
	}
}
