package com.jb.zcamera.imagefilter.filter;

import android.graphics.Bitmap;

/**
 * Base filter. It holds its parameters and applies its effect to a Bitmap on the CPU; the GPU
 * image views show the result. This plain filter leaves the pixels as they are ("Original").
 */
public class GPUImageFilter {

	/**
	 * Returns a new bitmap with the effect applied; the source is left untouched.
	 */
	public Bitmap apply(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		filterPixels(pixels, w, h);
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dst.setPixels(pixels, 0, w, 0, 0, w, h);
		return dst;
	}

	/**
	 * Changes the ARGB pixels in place. The plain filter changes nothing.
	 */
	protected void filterPixels(int[] pixels, int width, int height) {
	}

	public void destroy() {
	}

	protected static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
