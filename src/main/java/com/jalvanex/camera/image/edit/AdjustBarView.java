/*
 * Holds one AdjustFilter whose four values, each 0 to 100, stand for brightness, contrast,
 * saturation and warmth in button order. Picking a button marks it selected, installs the filter
 * on the GPU image view and opens the inside slider at that value. Slider moves then write into
 * the selected slot and request a render. cancelFilter restores all four values to 50 and puts a
 * plain filter in place.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.util.AttributeSet;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.ui.AdjustGPUImageView;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Adjust tab: brightness, contrast, saturation and warmth, each 0..100 with 50 unchanged. The
 * chosen one follows the inside bar's slider; the preview renders through the GPU image view.
 */
public class AdjustBarView extends ToolBarView {

	private AdjustGPUImageView adjustImageView;
	private final AdjustFilter filter = new AdjustFilter();

	public AdjustBarView(Context context) {
		this(context, null);
	}

	public AdjustBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmAdjustGPUImageView(AdjustGPUImageView view) {
		adjustImageView = view;
	}

	public void init() {
		addButtons(R.string.editor_adjust_brightness, R.string.editor_adjust_contrast,
				R.string.editor_adjust_saturation, R.string.editor_adjust_warmth);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Reinstates the adjust filter each time the bar becomes visible, since cancelFilter swaps
		// in a plain one.
		if (visibility == VISIBLE && adjustImageView != null) {
			adjustImageView.setFilter(filter);
		}
	}

	@Override
	protected void onButtonClick(int index) {
		select(index);
		adjustImageView.setFilter(filter);
		((ImageEditActivity) getContext()).showInsideBottomBarWithProgress(filter.values[index]);
	}

	public void onProgressChange(int progress) {
		// After cancelFilter nothing is selected, so slider moves are ignored until a button is
		// picked.
		if (selected >= 0) {
			filter.values[selected] = progress;
			adjustImageView.requestRender();
		}
	}

	/** Drops the adjustments and shows the image plain again. */
	public void cancelFilter() {
		filter.reset();
		select(-1);
		if (adjustImageView != null) {
			adjustImageView.setFilter(new GPUImageFilter());
		}
	}

	/** Brightness, contrast, saturation, warmth as one colour matrix. */
	static class AdjustFilter extends GPUImageFilter {
		final int[] values = { 50, 50, 50, 50 };

		void reset() {
			for (int i = 0; i < values.length; i++) {
				values[i] = 50;
			}
		}

		@Override
		protected void filterPixels(int[] pixels, int width, int height) {
			// Value 75, for example, adds 50 to every channel.
			float brightness = (values[0] - 50) * 2f; // -100..100 added
			float contrast = 1f + (values[1] - 50) / 50f; // 0..2
			// Warmth adds to red and takes the same amount from blue: value 100 gives plus and
			// minus 40.
			float warmth = (values[3] - 50) * 0.8f;
			ColorMatrix cm = new ColorMatrix();
			// 50 keeps the saturation, 0 gives grey and 100 doubles it.
			cm.setSaturation(values[2] / 50f);
			// This offset keeps mid-grey fixed under contrast: contrast 1.5 gives t = -64, and 1.5
			// * 128 - 64 = 128.
			float t = 128 * (1 - contrast);
			ColorMatrix c = new ColorMatrix(new float[] {
					contrast, 0, 0, 0, t + brightness + warmth,
					0, contrast, 0, 0, t + brightness,
					0, 0, contrast, 0, t + brightness - warmth,
					0, 0, 0, 1, 0 });
			// postConcat applies the saturation first, then contrast, brightness and warmth.
			cm.postConcat(c);
			float[] m = cm.getArray();
			for (int i = 0; i < pixels.length; i++) {
				int p = pixels[i];
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				// Alpha is kept. Each colour channel uses its row of the 4x5 matrix, with the
				// offset at index 4, 9 or 14, and goes through clamp before being packed back.
				pixels[i] = (p & 0xff000000)
						| (clamp((int) (m[0] * r + m[1] * g + m[2] * b + m[4])) << 16)
						| (clamp((int) (m[5] * r + m[6] * g + m[7] * b + m[9])) << 8)
						| clamp((int) (m[10] * r + m[11] * g + m[12] * b + m[14]));
			}
		}
	}
}
