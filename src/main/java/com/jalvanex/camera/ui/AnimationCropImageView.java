/*
 * Keeps the crop frame as a rectangle in view coordinates. It rebuilds the frame from the shown
 * image's rectangle whenever the image, the layout, the overlay visibility or the aspect ratio
 * changes. Touches are handled only while the overlay shows: a down picks the whole frame or one
 * corner, and each move shifts or resizes it, dropping any move that would leave the image.
 * getCroppedImage maps the frame back through the inverted image matrix to bitmap pixels.
 */
package com.jalvanex.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the image fitted in the view with a crop frame over it (when the overlay is visible). The
 * frame moves with a drag inside it and resizes with a drag near a corner, keeping the chosen
 * aspect ratio; getCroppedImage cuts that part of the image at full size.
 */
public class AnimationCropImageView extends ImageView {

	private final RectF crop = new RectF();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();
	private boolean overlayVisible;
	private int ratioW, ratioH;
	/**
	 * Corner order is top-left, top-right, bottom-left, bottom-right; -1 means no drag.
	 */
	private int dragCorner = -1; // 0..3 corner, 4 move
	private float lastX, lastY;

	public AnimationCropImageView(Context context) {
		this(context, null);
	}

	public AnimationCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xFFFFFFFF);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		shadePaint.setColor(0x88000000);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (crop != null) { // null while the base constructor runs; onLayout resets it later
			resetCrop();
		}
	}

	public void setCropOverlayViewVisibility(int visibility) {
		overlayVisible = visibility == View.VISIBLE;
		resetCrop();
	}

	/** 0, 0 is a free frame. */
	public void setAspectRatio(int w, int h) {
		ratioW = w;
		ratioH = h;
		resetCrop();
	}

	/** The image's rectangle in view coordinates. */
	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF r = new RectF();
		if (d != null) {
			r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// The image matrix leaves out padding, so the padding offset is added after mapping.
			// With no drawable the rectangle stays empty.
			getImageMatrix().mapRect(r);
			r.offset(getPaddingLeft(), getPaddingTop());
		}
		return r;
	}

	private void resetCrop() {
		RectF image = imageRect();
		crop.set(image);
		if (ratioW > 0 && ratioH > 0 && !image.isEmpty()) {
			// Fits the ratio inside the image. For a 400x300 image at 1:1, w is 400 and h is 400,
			// which is too tall, so h becomes 300 and w 300, centred. A free ratio keeps the whole
			// image.
			float w = image.width(), h = w * ratioH / ratioW;
			if (h > image.height()) {
				h = image.height();
				w = h * ratioW / ratioH;
			}
			crop.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2,
					image.centerY() + h / 2);
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The image matrix is recomputed on layout, so the frame is rebuilt when the size changes.
		if (changed) {
			resetCrop();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!overlayVisible || crop.isEmpty()) {
			return;
		}
		// Four bands shade everything outside the frame: full width above and below it, and the
		// left and right strips between its top and bottom.
		canvas.drawRect(0, 0, getWidth(), crop.top, shadePaint);
		canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, crop.top, crop.left, crop.bottom, shadePaint);
		canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shadePaint);
		canvas.drawRect(crop, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!overlayVisible) {
			return super.onTouchEvent(event);
		}
		float x = event.getX(), y = event.getY();
		// Grab radius of 24 dp; twice this is also the smallest side the frame may have.
		float touch = 24 * getResources().getDisplayMetrics().density;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float[][] corners = { { crop.left, crop.top }, { crop.right, crop.top },
					{ crop.left, crop.bottom }, { crop.right, crop.bottom } };
			dragCorner = crop.contains(x, y) ? 4 : -1;
			// Corners are checked after the inside test, so grabbing a corner wins over moving the
			// frame. On a small frame, a later corner overrides an earlier one.
			for (int i = 0; i < 4; i++) {
				if (Math.abs(corners[i][0] - x) < touch && Math.abs(corners[i][1] - y) < touch) {
					dragCorner = i;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveCrop(x - lastX, y - lastY, touch);
			break;
		default:
			// Up, cancel and other actions end the drag, so later moves change nothing.
			dragCorner = -1;
		}
		// Every event updates the last point, so each move uses the distance since the previous
		// event.
		lastX = x;
		lastY = y;
		return true;
	}

	private void moveCrop(float dx, float dy, float min) {
		RectF image = imageRect();
		RectF r = new RectF(crop);
		if (dragCorner == 4) {
			// Clamps the shift to the image: if the frame is 10 px right of the image's left edge,
			// a dx of -30 becomes -10.
			dx = Math.max(image.left - r.left, Math.min(image.right - r.right, dx));
			dy = Math.max(image.top - r.top, Math.min(image.bottom - r.bottom, dy));
			r.offset(dx, dy);
		} else if (dragCorner >= 0) {
			// Corners 1 and 2 flip the sign. At 1:1, top-right with dx 10 gives dy -10, so the top
			// rises while the right edge grows. Top-left with dx 10 gives dy 10, shrinking both
			// sides.
			if (ratioW > 0 && ratioH > 0) {
				// keep the ratio: follow the horizontal move
				dy = dx * ratioH / ratioW * ((dragCorner == 1 || dragCorner == 2) ? -1 : 1);
			}
			if (dragCorner == 0 || dragCorner == 2) r.left += dx; else r.right += dx;
			if (dragCorner == 0 || dragCorner == 1) r.top += dy; else r.bottom += dy;
			// A move that would make either side shorter than twice min, or push the frame off the
			// image, is dropped whole rather than clamped.
			if (r.width() < min * 2 || r.height() < min * 2 || !image.contains(r)) {
				return;
			}
		}
		crop.set(r);
		invalidate();
	}

	/** A new bitmap of the framed part, or the image itself when the frame covers all of it. */
	public Bitmap getCroppedImage() {
		Drawable d = getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap src = ((BitmapDrawable) d).getBitmap();
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		RectF r = new RectF(crop);
		r.offset(-getPaddingLeft(), -getPaddingTop());
		inverse.mapRect(r);
		// Rounding and clamping keep the rectangle inside the bitmap's pixel bounds.
		int left = Math.max(0, Math.round(r.left)), top = Math.max(0, Math.round(r.top));
		int right = Math.min(src.getWidth(), Math.round(r.right));
		int bottom = Math.min(src.getHeight(), Math.round(r.bottom));
		if (crop.isEmpty() || right <= left || bottom <= top
				|| (left == 0 && top == 0 && right == src.getWidth() && bottom == src.getHeight())) {
			// In this case the caller gets the shown bitmap itself, not a copy.
			return src;
		}
		return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
	}
}
