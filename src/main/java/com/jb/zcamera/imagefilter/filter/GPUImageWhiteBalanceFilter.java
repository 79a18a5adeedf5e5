package com.jb.zcamera.imagefilter.filter;

/**
 * White balance: temperature shifts red against blue (positive is warmer), tint shifts green.
 * Both are in -1..1; 0 leaves the image as it is.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

	protected float temperature;
	protected float tint;

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public void setTint(float tint) {
		this.tint = tint;
	}

	@Override
	protected void filterPixels(int[] pixels, int width, int height) {
		int dr = Math.round(temperature * 40), db = -dr, dg = Math.round(tint * 40);
		if (dr == 0 && dg == 0) {
			return;
		}
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			pixels[i] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) + dr) << 16)
					| (clamp(((c >> 8) & 0xff) + dg) << 8) | clamp((c & 0xff) + db);
		}
	}
}
