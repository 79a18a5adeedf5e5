package com.jalvanex.camera.image.beauty;

import android.graphics.Bitmap;

/**
 * Skin smoothing: an edge-preserving blur (pixels are averaged only with neighbours of similar
 * colour, so edges stay sharp) blended over the image by strength 0..20.
 */
public class BeautyProcessor {

	/** A new bitmap; strength 0 returns a plain copy. */
	public static Bitmap process(Bitmap src, int strength) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		int[] out = in.clone();
		if (strength > 0) {
			int radius = Math.max(1, Math.min(w, h) / 200 + strength / 5);
			int threshold = 10 + strength * 2;
			float amount = Math.min(1f, strength / 20f);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int c = in[y * w + x];
					int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
					int sr = 0, sg = 0, sb = 0, n = 0;
					for (int dy = -radius; dy <= radius; dy += radius) {
						int yy = y + dy;
						if (yy < 0 || yy >= h) continue;
						for (int dx = -radius; dx <= radius; dx += radius) {
							int xx = x + dx;
							if (xx < 0 || xx >= w) continue;
							int p = in[yy * w + xx];
							int pr = (p >> 16) & 0xff, pg = (p >> 8) & 0xff, pb = p & 0xff;
							if (Math.abs(pr - cr) + Math.abs(pg - cg) + Math.abs(pb - cb) <= threshold * 3) {
								sr += pr;
								sg += pg;
								sb += pb;
								n++;
							}
						}
					}
					out[y * w + x] = (c & 0xff000000)
							| ((int) (cr + (sr / n - cr) * amount) << 16)
							| ((int) (cg + (sg / n - cg) * amount) << 8)
							| (int) (cb + (sb / n - cb) * amount);
				}
			}
		}
		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dst.setPixels(out, 0, w, 0, 0, w, h);
		return dst;
	}
}
