package com.jb.zcamera.imagefilter.filter;

/**
 * Tone curve: each channel goes through a 256-entry lookup table. The default curve is the
 * identity; setCurve(strength) bends it upwards (brighter mid-tones) for strength 0..1.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

	protected final int[] curve = new int[256];

	public GPUImageToneCurveFilter() {
		setCurve(0f);
	}

	public void setCurve(float strength) {
		for (int i = 0; i < 256; i++) {
			// quadratic lift through (0,0) and (255,255): x + s * x * (255 - x) / 255
			curve[i] = clamp(Math.round(i + strength * i * (255 - i) / 255f));
		}
	}

	@Override
	protected void filterPixels(int[] pixels, int width, int height) {
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			pixels[i] = (c & 0xff000000) | (curve[(c >> 16) & 0xff] << 16)
					| (curve[(c >> 8) & 0xff] << 8) | curve[c & 0xff];
		}
	}
}
