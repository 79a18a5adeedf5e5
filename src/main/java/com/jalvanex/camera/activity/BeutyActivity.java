package com.jalvanex.camera.activity;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;

/**
 * Beauty helpers shared by the beauty tools.
 */
public class BeutyActivity {

	/**
	 * Drives the whitening (tone curve) and complexion (white balance) parameters of a beauty
	 * filter from slider values 0..100.
	 */
	public static class BeautyFilterController {

		private final GPUImageFilter filter;

		public BeautyFilterController(GPUImageFilter filter) {
			this.filter = filter;
		}

		/** 0 leaves the tones, 100 lifts the mid-tones the most. */
		public void setToneCurve(int value) {
			float strength = value / 100f * 0.6f;
			if (filter instanceof GPUImageToneCurveFilter) {
				((GPUImageToneCurveFilter) filter).setCurve(strength);
			}
		}

		/** 50 is neutral; lower is cooler (paler skin), higher warmer (rosier skin). */
		public void setWhiteBalance(int value) {
			float temperature = (value - 50) / 50f * 0.5f;
			float tint = -(value - 50) / 50f * 0.2f;
			if (filter instanceof GPUImageWhiteBalanceAndToneCurveFilter) {
				((GPUImageWhiteBalanceAndToneCurveFilter) filter).setTemperature(temperature);
				((GPUImageWhiteBalanceAndToneCurveFilter) filter).setTint(tint);
			} else if (filter instanceof GPUImageWhiteBalanceFilter) {
				((GPUImageWhiteBalanceFilter) filter).setTemperature(temperature);
				((GPUImageWhiteBalanceFilter) filter).setTint(tint);
			}
		}
	}
}
