/*
 * Each pixel goes through the colour rows of the matrix on the CPU, called from
 * GPUImageFilter.apply. Every channel is clamped to 0..255 and then blended toward the original by
 * the intensity, while alpha is kept.
 */
package com.jb.zcamera.imagefilter.filter;

/**
 * Colour matrix filter (4x5, as android.graphics.ColorMatrix) mixed with the original by the
 * intensity 0..1.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

	private final float[] matrix;
	private float intensity = 1f;

	public GPUImageColorMatrixFilter(float[] matrix) {
		this.matrix = matrix;
	}

	public float getIntensity() {
		return intensity;
	}

	public void setIntensity(float intensity) {
		this.intensity = Math.max(0f, Math.min(1f, intensity));
	}

	@Override
	protected void filterPixels(int[] pixels, int width, int height) {
		float[] m = matrix;
		float t = intensity;
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			// Only the three colour rows are read, and the alpha column (indexes 3, 8, 13) is
			// skipped; indexes 4, 9 and 14 add the offsets.
			int nr = clamp((int) (m[0] * r + m[1] * g + m[2] * b + m[4]));
			int ng = clamp((int) (m[5] * r + m[6] * g + m[7] * b + m[9]));
			int nb = clamp((int) (m[10] * r + m[11] * g + m[12] * b + m[14]));
			// For example, r 100 with a new value of 200 at intensity 0.5 gives 100 + 100 * 0.5 =
			// 150.
			pixels[i] = (p & 0xff000000) | ((int) (r + (nr - r) * t) << 16)
					| ((int) (g + (ng - g) * t) << 8) | (int) (b + (nb - b) * t);
		}
	}
}
