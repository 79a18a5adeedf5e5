package com.jalvanex.camera.image.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.jalvanex.camera.image.emoji.CanvasEditEmojiView;

/**
 * Shows the image with text items over it; each text can be dragged and is drawn into the image
 * by getDstBitmap.
 */
public class CanvasEditTextView extends CanvasEditEmojiView {

	public CanvasEditTextView(Context context) {
		this(context, null);
	}

	public CanvasEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds the text in the given colour, sized to a tenth of the image's height. */
	public void addText(String text, int color) {
		Bitmap src = getSrcBitmap();
		if (text == null || text.length() == 0 || src == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(Math.max(12, src.getHeight() / 10f));
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 4), Math.max(1, bounds.height() + 4),
				Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 2 - bounds.left, 2 - bounds.top, paint);
		addItem(bitmap);
	}
}
