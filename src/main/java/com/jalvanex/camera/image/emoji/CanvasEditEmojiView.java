package com.jalvanex.camera.image.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the image with items (stickers) laid over it; an item follows the finger. getDstBitmap
 * draws the items into a copy of the image at full size.
 */
public class CanvasEditEmojiView extends ImageView {

	/** An overlay bitmap placed by its centre in image coordinates. */
	protected static class Item {
		final Bitmap bitmap;
		float cx, cy;

		Item(Bitmap bitmap, float cx, float cy) {
			this.bitmap = bitmap;
			this.cx = cx;
			this.cy = cy;
		}
	}

	protected final ArrayList<Item> items = new ArrayList<Item>();
	private Bitmap srcBitmap;
	private Item dragging;
	private final Matrix inverse = new Matrix();

	public CanvasEditEmojiView(Context context) {
		this(context, null);
	}

	public CanvasEditEmojiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		srcBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		srcBitmap = bm;
	}

	/** Puts an item in the middle of the image, a quarter of the image's width wide. */
	public void addEmoji(Bitmap bitmap) {
		if (srcBitmap == null || bitmap == null) {
			return;
		}
		float scale = srcBitmap.getWidth() / 4f / bitmap.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		items.add(new Item(scaled, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f));
		invalidate();
	}

	/** Puts an item unscaled in the middle of the image. */
	protected void addItem(Bitmap bitmap) {
		items.add(new Item(bitmap, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f));
		invalidate();
	}

	protected Bitmap getSrcBitmap() {
		return srcBitmap;
	}

	public boolean hasItems() {
		return !items.isEmpty();
	}

	/** Removes every item. */
	public void reset() {
		items.clear();
		invalidate();
	}

	/** A new bitmap: the image with the items drawn in, or the image itself when there are none. */
	public Bitmap getDstBitmap() {
		if (srcBitmap == null || items.isEmpty()) {
			return srcBitmap;
		}
		Bitmap dst = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
		drawItems(new Canvas(dst));
		return dst;
	}

	private void drawItems(Canvas canvas) {
		for (Item item : items) {
			canvas.drawBitmap(item.bitmap, item.cx - item.bitmap.getWidth() / 2f,
					item.cy - item.bitmap.getHeight() / 2f, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (srcBitmap == null || items.isEmpty()) {
			return;
		}
		int save = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.concat(getImageMatrix());
		drawItems(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items.isEmpty()) {
			return super.onTouchEvent(event);
		}
		getImageMatrix().invert(inverse);
		float[] p = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
		inverse.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = null;
			for (int i = items.size() - 1; i >= 0 && dragging == null; i--) {
				Item item = items.get(i);
				RectF r = new RectF(item.cx - item.bitmap.getWidth() / 2f, item.cy - item.bitmap.getHeight() / 2f,
						item.cx + item.bitmap.getWidth() / 2f, item.cy + item.bitmap.getHeight() / 2f);
				if (r.contains(p[0], p[1])) {
					dragging = item;
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging != null) {
				dragging.cx = p[0];
				dragging.cy = p[1];
				invalidate();
			}
			return true;
		default:
			dragging = null;
			return true;
		}
	}
}
