/*
 * Keeps the untouched original, the current edited bitmap and a stack of earlier bitmaps; each tap
 * maps the touch back into image pixels and pushes a bulged copy, so undo pops one step and reset
 * empties the stack and returns to the original. After each change the operation listener gets the
 * stack depth and the status listener whether anything was edited. showOriginalBitmap and
 * showEffect only swap what is displayed and leave the edit state alone.
 */
package com.jalvanex.camera.image.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Big eyes: each tap on an eye enlarges the round area around it (a bulge); the slider sets the
 * size of that area. Every tap can be undone.
 */
public class BigEyesView extends ImageView {

	private Bitmap originalBitmap, curBitmap;
	/**
	 * Each entry is the bitmap as it was before one enlarge, newest last; its size is the edit
	 * count reported to the operation listener.
	 */
	private final ArrayList<Bitmap> history = new ArrayList<Bitmap>();
	/**
	 * Slider value read as a percentage by radius(): 0 gives 3% and 100 gives 15% of the shorter
	 * image side.
	 */
	private int progress = 20;
	private boolean drawCenterCircle;
	private OperationListener operationListener;
	private StatusListener statusListener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BigEyesView(Context context) {
		this(context, null);
	}

	public BigEyesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(0xFFFFFFFF);
		circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setOriginalBitmap(Bitmap bitmap) {
		originalBitmap = bitmap;
	}

	/** reset: forget the taps made so far. */
	public void setImageBitmap(Bitmap bitmap, boolean reset) {
		// Without reset the history is kept, so undo can still go back to bitmaps from before this
		// call.
		if (reset) {
			history.clear();
		}
		curBitmap = bitmap;
		super.setImageBitmap(bitmap);
		notifyListeners();
	}

	public Bitmap getCurBitmap() {
		return curBitmap;
	}

	public boolean isChanged() {
		return !history.isEmpty();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setDrawCenterCircle(boolean draw) {
		drawCenterCircle = draw;
		invalidate();
	}

	public void setOperationListener(OperationListener listener) {
		operationListener = listener;
	}

	public void setStatusListener(StatusListener listener) {
		statusListener = listener;
	}

	public void undo() {
		if (!history.isEmpty()) {
			curBitmap = history.remove(history.size() - 1);
			super.setImageBitmap(curBitmap);
			notifyListeners();
		}
	}

	public void reset() {
		history.clear();
		curBitmap = originalBitmap;
		super.setImageBitmap(curBitmap);
		notifyListeners();
	}

	public void showOriginalBitmap() {
		super.setImageBitmap(originalBitmap);
	}

	public void showEffect() {
		super.setImageBitmap(curBitmap);
	}

	private void notifyListeners() {
		if (operationListener != null) {
			operationListener.onOperationChanged(history.size());
		}
		if (statusListener != null) {
			statusListener.onStatusChanged(isChanged());
		}
	}

	/** Radius of the enlarged area in image pixels. */
	private float radius() {
		// E.g. a 1000x800 image at the default progress 20 gives 800 * (0.03 + 0.024) = 43.2
		// pixels.
		return curBitmap == null ? 0 : Math.min(curBitmap.getWidth(), curBitmap.getHeight())
				* (0.03f + progress / 100f * 0.12f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawCenterCircle && curBitmap != null) {
			// mapRadius turns the image-pixel radius into view pixels through the fitted image
			// matrix, so the guide circle matches the bulge size on screen.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
					getImageMatrix().mapRadius(radius()), circlePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (curBitmap == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			Matrix inverse = new Matrix();
			getImageMatrix().invert(inverse);
			// Padding is removed first because the image matrix works on the content area; the
			// inverted matrix then takes the view point to bitmap pixels.
			float[] p = { event.getX() - getPaddingLeft(), event.getY() - getPaddingTop() };
			inverse.mapPoints(p);
			enlarge(p[0], p[1]);
		}
		// Claiming every event once a bitmap exists keeps the gesture coming here, so ACTION_UP
		// arrives.
		return true;
	}

	/** Enlarges the area around (cx, cy) of the current image; the old image goes to the history. */
	public void enlarge(float cx, float cy) {
		int w = curBitmap.getWidth(), h = curBitmap.getHeight();
		// Points outside the bitmap, such as a tap on the margin around the fitted image, change
		// nothing and add no history.
		if (cx < 0 || cy < 0 || cx >= w || cy >= h) {
			return;
		}
		float r = radius();
		int[] src = new int[w * h];
		curBitmap.getPixels(src, 0, w, 0, 0, w, h);
		int[] dst = src.clone();
		// Only the bounding square of the circle is scanned; pixels in its corners fail d < 1 and
		// keep their copied value.
		for (int y = (int) Math.max(0, cy - r); y < Math.min(h, cy + r); y++) {
			for (int x = (int) Math.max(0, cx - r); x < Math.min(w, cx + r); x++) {
				float dx = x - cx, dy = y - cy;
				float d = (float) Math.sqrt(dx * dx + dy * dy) / r;
				if (d < 1) {
					// sample nearer the centre: strongest in the middle, none at the rim
					float k = 1 - 0.5f * (1 - d) * (1 - d);
					int sx = Math.min(w - 1, Math.max(0, Math.round(cx + dx * k)));
					int sy = Math.min(h - 1, Math.max(0, Math.round(cy + dy * k)));
					// Reading from src rather than dst keeps each sample independent of pixels
					// already rewritten in this pass.
					dst[y * w + x] = src[sy * w + sx];
				}
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(dst, 0, w, 0, 0, w, h);
		// The previous bitmap is pushed before being replaced so undo can restore it.
		history.add(curBitmap);
		curBitmap = result;
		super.setImageBitmap(curBitmap);
		notifyListeners();
	}
}
