package com.jalvanex.camera.image.photoframe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the chosen frame (its background) over the image; getDestBitmap draws the frame into a
 * copy of the image at full size.
 */
public class PhotoFrameView extends View {

	private Bitmap srcBitmap;

	public PhotoFrameView(Context context) {
		this(context, null);
	}

	public PhotoFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSrcImage(Drawable drawable) {
		srcBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** A new bitmap: the image with the frame stretched over it; the image itself without a frame. */
	public Bitmap getDestBitmap(Drawable frame) {
		if (srcBitmap == null || frame == null) {
			return srcBitmap;
		}
		Bitmap dst = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Drawable d = frame.getConstantState() != null ? frame.getConstantState().newDrawable().mutate() : frame;
		d.setBounds(0, 0, dst.getWidth(), dst.getHeight());
		d.draw(new Canvas(dst));
		return dst;
	}

	/** Takes the frame away. */
	public void reset() {
		setBackgroundDrawable(null);
	}
}
