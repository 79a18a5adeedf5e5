package com.jalvanex.camera.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that owns its bitmap and can free it; once recycled it draws nothing.
 */
public class RecycleBitmapDrawable extends BitmapDrawable {

	public RecycleBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void recycle() {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			super.draw(canvas);
		}
	}
}
