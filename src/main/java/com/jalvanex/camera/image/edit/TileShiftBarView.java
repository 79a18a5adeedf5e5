/*
 * Drives a tilt-shift blur on an AdjustGPUImageView through one shared TiltShiftFilter. A mode
 * button enables the view's radial or linear mode, installs the filter and asks the activity to
 * show its slider; onProgressChange then writes the slider value into the filter's size and
 * requests a render, so the next pass reads it. cancel clears the selection, resets size to 50 and
 * installs a plain GPUImageFilter.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.ui.AdjustGPUImageView;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Tilt-shift tool: radial (sharp circle in the centre) or linear (sharp horizontal band) blur;
 * the slider sets the size of the sharp area.
 */
public class TileShiftBarView extends ToolBarView {

	private AdjustGPUImageView adjustImageView;
	private final TiltShiftFilter filter = new TiltShiftFilter();

	public TileShiftBarView(Context context) {
		this(context, null);
	}

	public TileShiftBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmAdjustGPUImageView(AdjustGPUImageView view) {
		adjustImageView = view;
	}

	public void init() {
		addButtons(R.string.editor_tilt_radial, R.string.editor_tilt_linear);
	}

	@Override
	protected void onButtonClick(int index) {
		select(index);
		// Index 0 is the radial button and 1 the linear one, in the order init adds them.
		filter.radial = index == 0;
		adjustImageView.setSelectiveBlurEnable(index == 0);
		adjustImageView.setTiltShiftEnable(index == 1);
		adjustImageView.setFilter(filter);
		((ImageEditActivity) getContext()).showInsideBottomBarWithProgress(filter.size);
	}

	public void onProgressChange(int progress) {
		filter.size = progress;
		adjustImageView.requestRender();
	}

	public void cancel() {
		select(-1);
		// 50 matches the filter field's starting size.
		filter.size = 50;
		if (adjustImageView != null) {
			adjustImageView.setSelectiveBlurEnable(false);
			adjustImageView.setTiltShiftEnable(false);
			adjustImageView.setFilter(new GPUImageFilter());
		}
	}

	/** Box-blurs the image and blends it in outside the sharp area. */
	public static class TiltShiftFilter extends GPUImageFilter {
		public boolean radial = true;
		int size = 50;

		@Override
		protected void filterPixels(int[] pixels, int w, int h) {
			// The blur radius grows with the image: 1200x900 gives 900/60 = 15; small images use
			// at least 2.
			int[] blurred = blur(pixels, w, h, Math.max(2, Math.min(w, h) / 60));
			float cx = w / 2f, cy = h / 2f;
			// The sharp extent is size percent of half the shorter side (radial) or of half the
			// height (linear): 900 px high with size 50 gives 450 * 0.5 = 225; Math.max keeps the
			// divisor below nonzero at size 0.
			float sharp = Math.max(1f, (radial ? Math.min(w, h) / 2f : h / 2f) * size / 100f);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					float d = radial ? (float) Math.hypot(x - cx, y - cy) : Math.abs(y - cy);
					// The weight rises from 0 at distance sharp to 1 at twice sharp: with sharp
					// 225, d = 337.5 gives 0.5; pixels inside stay untouched.
					float a = Math.max(0f, Math.min(1f, (d - sharp) / sharp));
					if (a > 0) {
						int i = y * w + x, p = pixels[i], q = blurred[i];
						// Keeps the original alpha and mixes only red, green and blue.
						pixels[i] = (p & 0xff000000)
								| (mix((p >> 16) & 0xff, (q >> 16) & 0xff, a) << 16)
								| (mix((p >> 8) & 0xff, (q >> 8) & 0xff, a) << 8)
								| mix(p & 0xff, q & 0xff, a);
					}
				}
			}
		}

		private static int mix(int a, int b, float t) {
			// Truncates toward zero: mix(100, 201, 0.5) is 150.
			return (int) (a + (b - a) * t);
		}

		private static int[] blur(int[] src, int w, int h, int r) {
			int[] tmp = new int[src.length], out = new int[src.length];
			// The first pass runs along rows (step 1, rows w apart), the second along columns
			// (step w, columns 1 apart), giving a square box.
			pass(src, tmp, w, h, r, 1, w);
			pass(tmp, out, h, w, r, w, 1);
			return out;
		}

		/** One box-blur pass along lines of length len; step moves along a line, lineStep between lines. */
		private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
			for (int l = 0; l < lines; l++) {
				int base = l * lineStep;
				for (int i = 0; i < len; i++) {
					int rs = 0, gs = 0, bs = 0, n = 0;
					// Near the ends the window is cut off and n counts only pixels inside it, so i
					// = 0 with r = 2 averages 3 pixels.
					for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
						int p = in[base + k * step];
						rs += (p >> 16) & 0xff;
						gs += (p >> 8) & 0xff;
						bs += p & 0xff;
						n++;
					}
					out[base + i * step] = 0xff000000 | (rs / n << 16) | (gs / n << 8) | bs / n;
				}
			}
		}
	}
}
