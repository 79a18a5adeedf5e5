package com.jalvanex.camera.image.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Taller: stretches the lower part of the image (the legs, below STRETCH_FROM of the height).
 * Progress 50 is the image as it is; each step up or down stretches or shrinks that part by 1%,
 * within MIN_PROGRESS..MAX_PROGRESS.
 */
public class TailImageView extends ImageView {

	public interface ProgressListener {
		void onProgressChanged(int progress);
	}

	public static final int DEFAULT_PROGRESS = 50;
	private static final int MIN_PROGRESS = 30;
	private static final int MAX_PROGRESS = 90;
	private static final float STRETCH_FROM = 0.5f;

	private Bitmap srcBitmap, curBitmap;
	private int progress = DEFAULT_PROGRESS;
	private boolean min;
	private ProgressListener progressListener;

	public TailImageView(Context context) {
		this(context, null);
	}

	public TailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** reset: start again from the image as it is. */
	public void setImageBitmap(Bitmap bitmap, boolean reset) {
		srcBitmap = bitmap;
		if (reset) {
			progress = DEFAULT_PROGRESS;
			notifyProgress();
		}
		render();
	}

	/** Sets the stretch and returns the progress accepted (clamped to the limits). */
	public int setProgress(int requested) {
		min = requested < MIN_PROGRESS;
		progress = Math.max(MIN_PROGRESS, Math.min(MAX_PROGRESS, requested));
		render();
		return progress;
	}

	/** Whether the last refused request was below the lower limit. */
	public boolean isMin() {
		return min;
	}

	public boolean isChanged() {
		return progress != DEFAULT_PROGRESS;
	}

	public void reset() {
		progress = DEFAULT_PROGRESS;
		render();
		notifyProgress();
	}

	public Bitmap getCurBitmap() {
		return curBitmap;
	}

	public void showOriginalBitmap() {
		super.setImageBitmap(srcBitmap);
	}

	public void showEffect() {
		super.setImageBitmap(curBitmap);
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	private void notifyProgress() {
		if (progressListener != null) {
			progressListener.onProgressChanged(progress);
		}
	}

	private void render() {
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			return;
		}
		if (!isChanged()) {
			curBitmap = srcBitmap;
		} else {
			int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
			int top = (int) (h * STRETCH_FROM);
			int lower = Math.max(1, Math.round((h - top) * (1 + (progress - DEFAULT_PROGRESS) / 100f)));
			Bitmap result = Bitmap.createBitmap(w, top + lower, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(srcBitmap, new Rect(0, 0, w, top), new Rect(0, 0, w, top), null);
			canvas.drawBitmap(srcBitmap, new Rect(0, top, w, h), new Rect(0, top, w, top + lower), null);
			curBitmap = result;
		}
		super.setImageBitmap(curBitmap);
	}
}
