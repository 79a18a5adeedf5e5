/*
 * Runs a private white-balance filter over the pixel array, then the inherited tone curve on that
 * same array in place; the temperature and tint setters only forward to the white-balance filter.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * White balance followed by a tone curve, in one pass.
 */
public class GPUImageWhiteBalanceAndToneCurveFilter extends GPUImageToneCurveFilter {

	private final GPUImageWhiteBalanceFilter whiteBalance = new GPUImageWhiteBalanceFilter();

	public void setTemperature(float temperature) {
		whiteBalance.setTemperature(temperature);
	}

	public void setTint(float tint) {
		whiteBalance.setTint(tint);
	}

	@Override
	protected void filterPixels(int[] pixels, int width, int height) {
		whiteBalance.filterPixels(pixels, width, height);
		super.filterPixels(pixels, width, height);
	}
}
