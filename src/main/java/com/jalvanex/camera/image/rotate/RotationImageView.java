package com.jalvanex.camera.image.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the image turned by quarter turns and flipped; getCurrentBitmap renders that at full size.
 */
public class RotationImageView extends ImageView {

	private Bitmap srcBitmap;
	private int degrees;
	private boolean flipH, flipV;

	public RotationImageView(Context context) {
		this(context, null);
	}

	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		srcBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		degrees = 0;
		flipH = flipV = false;
		super.setImageDrawable(drawable);
		update();
	}

	public void rotate(int delta) {
		degrees = ((degrees + delta) % 360 + 360) % 360;
		update();
	}

	public void flip(boolean horizontal) {
		// a flip after an odd number of quarter turns acts on the other axis of the source
		if (horizontal ^ (degrees % 180 != 0)) {
			flipH = !flipH;
		} else {
			flipV = !flipV;
		}
		update();
	}

	/** Back to the image as handed in. */
	public void reset() {
		degrees = 0;
		flipH = flipV = false;
		update();
	}

	private Matrix buildMatrix() {
		Matrix m = new Matrix();
		m.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
		m.postRotate(degrees);
		return m;
	}

	private void update() {
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			return;
		}
		// super.setImageDrawable: this class's setImageDrawable takes a new source
		super.setImageDrawable(new BitmapDrawable(getResources(), getCurrentBitmap()));
	}

	/** A new bitmap turned and flipped, or the source itself when nothing changed. */
	public Bitmap getCurrentBitmap() {
		if (srcBitmap == null || (degrees == 0 && !flipH && !flipV)) {
			return srcBitmap;
		}
		return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),
				buildMatrix(), true);
	}
}
