/*
 * Draws a progress ring: a faint full circle under an accent arc that sweeps clockwise from the
 * top by a progress clamped to 0..100.
 */
package com.jalvanex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0..100); "progress" is animatable.
 */
public class CircleProgressView extends View {

	private int progress;
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 3 * getResources().getDisplayMetrics().density;
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(stroke);
		bgPaint.setColor(0x55FFFFFF);
		fgPaint.setStyle(Paint.Style.STROKE);
		fgPaint.setStrokeWidth(stroke);
		fgPaint.setColor(0xFF30C3A6);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, e.g. 150 becomes 100; invalidate redraws with the new
		// sweep.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting the oval by half the stroke keeps the ring's outer edge inside the view.
		float half = bgPaint.getStrokeWidth() / 2;
		oval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(oval, 0, 360, false, bgPaint);
		// The arc starts at -90 degrees, the top; progress 25 sweeps 90 degrees, ending at three
		// o'clock.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, fgPaint);
	}
}
