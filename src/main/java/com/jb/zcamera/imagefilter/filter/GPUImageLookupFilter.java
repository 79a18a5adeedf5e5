package com.jb.zcamera.imagefilter.filter;

import android.graphics.Bitmap;

/**
 * Lookup-table filter: a 512x512 table image of 64 blocks (8x8) of 64x64, blue picks the block,
 * red and green the cell. The result is mixed with the original by the intensity 0..1.
 */
public class GPUImageLookupFilter extends GPUImageFilter {

	private final int[] table = new int[512 * 512];
	private float intensity = 1f;

	public GPUImageLookupFilter(Bitmap lookup) {
		Bitmap lut = lookup.getWidth() == 512 && lookup.getHeight() == 512 ? lookup
				: Bitmap.createScaledBitmap(lookup, 512, 512, false);
		lut.getPixels(table, 0, 512, 0, 0, 512, 512);
	}

	public float getIntensity() {
		return intensity;
	}

	public void setIntensity(float intensity) {
		this.intensity = Math.max(0f, Math.min(1f, intensity));
	}

	@Override
	protected void filterPixels(int[] pixels, int width, int height) {
		float t = intensity;
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			int block = b >> 2;
			int x = (block % 8) * 64 + (r >> 2), y = (block / 8) * 64 + (g >> 2);
			int q = table[y * 512 + x];
			pixels[i] = (p & 0xff000000)
					| ((int) (r + (((q >> 16) & 0xff) - r) * t) << 16)
					| ((int) (g + (((q >> 8) & 0xff) - g) * t) << 8)
					| (int) (b + ((q & 0xff) - b) * t);
		}
	}
}
