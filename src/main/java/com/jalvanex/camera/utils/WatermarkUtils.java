package com.jalvanex.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Places the watermark in the bottom-right corner of an image. Its size is given for an image
 * REFERENCE_WIDTH wide and scales with the image's width.
 */
public class WatermarkUtils {

	private static final float REFERENCE_WIDTH = 1080f;
	private static final float MARGIN = 16f;

	/** Where a w x h watermark sits on imageRect (in imageRect's space). */
	public static RectF getWatermarkRect(Context context, RectF imageRect, int w, int h) {
		float scale = imageRect.width() / REFERENCE_WIDTH;
		float right = imageRect.right - MARGIN * scale;
		float bottom = imageRect.bottom - MARGIN * scale;
		return new RectF(right - w * scale, bottom - h * scale, right, bottom);
	}

	/** A new bitmap: the given one with the watermark drawn into its corner. */
	public static Bitmap addWatermark(Context context, Bitmap bitmap, int resId, int w, int h) {
		Bitmap dst = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		RectF rect = getWatermarkRect(context, new RectF(0, 0, dst.getWidth(), dst.getHeight()), w, h);
		Drawable mark = context.getResources().getDrawable(resId).mutate();
		mark.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
		mark.draw(new Canvas(dst));
		return dst;
	}
}
