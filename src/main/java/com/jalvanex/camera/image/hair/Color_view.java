/*
 * Brushing paints into a transparent mask the size of the source, with touch points mapped to
 * bitmap pixels through a fit-centre matrix. onDraw shows the source, then the tinted copy from
 * makeEffect, only where the mask has alpha. getFinalResult blends the same way, pixel by pixel.
 * create (or start, in a subclass) must run before any touch or draw. Each stroke start saves a
 * copy of the mask for undo.
 */
package com.jalvanex.camera.image.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * Hair colour brush: strokes (or eraser strokes) mark where the colour goes; the colour keeps
 * the hair's own light and dark. The size slider sets the brush width. Each stroke can be undone.
 */
public class Color_view extends View implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Undo keeps only the masks from before the last 10 strokes; an 11th stroke drops the oldest
	 * copy.
	 */
	private static final int MAX_UNDO = 10;

	private Bitmap srcBitmap, effectBitmap, mask;
	private Canvas maskCanvas;
	private final ArrayList<Bitmap> history = new ArrayList<Bitmap>();
	/**
	 * Counts finished strokes: up and cancel add one, undo takes one away, and start and reset set
	 * it to zero.
	 */
	private int strokes;
	private boolean drawMode = true, showOriginal;
	private float strokeWidth = 30;
	private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint effectPaint = new Paint();
	private final Path path = new Path();
	private final Matrix matrix = new Matrix(), inverse = new Matrix();
	private StrokeChangeListener strokeListener;
	protected int color;

	public Color_view(Context context) {
		this(context, null);
	}

	public Color_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		brush.setStyle(Paint.Style.STROKE);
		brush.setStrokeCap(Paint.Cap.ROUND);
		brush.setStrokeJoin(Paint.Join.ROUND);
		brush.setColor(0xFF000000);
		effectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	public void create(Bitmap src, int color) {
		this.color = color;
		start(src);
	}

	protected void start(Bitmap src) {
		srcBitmap = src;
		// A new transparent mask and an empty history, so strokes on an earlier picture can't be
		// undone into this one.
		mask = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		maskCanvas = new Canvas(mask);
		history.clear();
		strokes = 0;
		effectBitmap = makeEffect(src);
		notifyStrokes();
		invalidate();
	}

	public void changeColor(int color) {
		this.color = color;
		refreshEffect();
	}

	protected void refreshEffect() {
		if (srcBitmap != null) {
			effectBitmap = makeEffect(srcBitmap);
			invalidate();
		}
	}

	/** The whole image in the colour, keeping each pixel's brightness. */
	protected Bitmap makeEffect(Bitmap src) {
		return tint(src, color, 0.7f);
	}

	protected static Bitmap tint(Bitmap src, int color, float amount) {
		int w = src.getWidth(), h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		int cr = (color >> 16) & 0xff, cg = (color >> 8) & 0xff, cb = color & 0xff;
		for (int i = 0; i < px.length; i++) {
			int p = px[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			// Dividing by 128 makes middle brightness give exactly the chosen colour, with lighter
			// pixels going above it, clamped at 255. Example: grey 64 gives lum 0.5, a red part of
			// 200 gives nr 100, and amount 0.7 gives 64 + 36 × 0.7 = 89.
			float lum = (r * 0.3f + g * 0.59f + b * 0.11f) / 128f;
			int nr = Math.min(255, (int) (cr * lum)), ng = Math.min(255, (int) (cg * lum)),
					nb = Math.min(255, (int) (cb * lum));
			px[i] = (p & 0xff000000) | ((int) (r + (nr - r) * amount) << 16)
					| ((int) (g + (ng - g) * amount) << 8) | (int) (b + (nb - b) * amount);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	public void switchToDraw() {
		drawMode = true;
	}

	public void switchToErase() {
		drawMode = false;
	}

	public void undo() {
		if (!history.isEmpty()) {
			// The saved copy replaces the mask, so the canvas must be rebuilt on it.
			mask = history.remove(history.size() - 1);
			maskCanvas = new Canvas(mask);
			strokes = Math.max(0, strokes - 1);
			notifyStrokes();
			invalidate();
		}
	}

	public boolean isChanged() {
		return strokes > 0;
	}

	public void reset() {
		if (mask != null) {
			mask.eraseColor(0);
		}
		history.clear();
		strokes = 0;
		showOriginal = false;
		notifyStrokes();
		invalidate();
	}

	/** A new bitmap with the colour where it was brushed; withEffect false gives the source. */
	public Bitmap getFinalResult(boolean withEffect) {
		if (srcBitmap == null || !withEffect || !isChanged()) {
			// When nothing was brushed or withEffect is false, this returns the source itself, not
			// a copy.
			return srcBitmap;
		}
		int w = srcBitmap.getWidth(), h = srcBitmap.getHeight();
		int[] src = new int[w * h], fx = new int[w * h], m = new int[w * h];
		srcBitmap.getPixels(src, 0, w, 0, 0, w, h);
		effectBitmap.getPixels(fx, 0, w, 0, 0, w, h);
		mask.getPixels(m, 0, w, 0, 0, w, h);
		for (int i = 0; i < src.length; i++) {
			// The mask's alpha sets how far each pixel moves toward the effect; pixels with no
			// mark stay as they are.
			int a = m[i] >>> 24;
			if (a > 0) {
				int s = src[i], f = fx[i];
				src[i] = (s & 0xff000000)
						| (mix((s >> 16) & 0xff, (f >> 16) & 0xff, a) << 16)
						| (mix((s >> 8) & 0xff, (f >> 8) & 0xff, a) << 8)
						| mix(s & 0xff, f & 0xff, a);
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(src, 0, w, 0, 0, w, h);
		return out;
	}

	private static int mix(int a, int b, int alpha) {
		// Integer blend: alpha 255 gives b and alpha 0 gives a. With a = 100, b = 200 and alpha
		// 128, the result is 100 + 12800 / 255 = 150.
		return a + (b - a) * alpha / 255;
	}

	public void showOriginalBitmap() {
		showOriginal = true;
		invalidate();
	}

	public void showEffect() {
		showOriginal = false;
		invalidate();
	}

	public void setStrokenChangeListener(StrokeChangeListener listener) {
		strokeListener = listener;
	}

	private void notifyStrokes() {
		if (strokeListener != null) {
			strokeListener.onStrokeChanged(strokes);
		}
	}

	private void updateMatrix() {
		matrix.setRectToRect(new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		matrix.invert(inverse);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (srcBitmap == null || srcBitmap.isRecycled()) {
			return;
		}
		updateMatrix();
		canvas.drawBitmap(srcBitmap, matrix, null);
		if (!showOriginal && effectBitmap != null) {
			// The layer makes SRC_IN keep the effect only where the mask has alpha. Drawn straight
			// onto the canvas, SRC_IN would meet an opaque source and tint everywhere.
			int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
			canvas.drawBitmap(mask, matrix, null);
			canvas.drawBitmap(effectBitmap, matrix, effectPaint);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (srcBitmap == null) {
			return false;
		}
		updateMatrix();
		float[] p = { event.getX(), event.getY() };
		inverse.mapPoints(p);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The snapshot is taken before the stroke draws, so undo restores the mask as it was.
			history.add(mask.copy(Bitmap.Config.ARGB_8888, true));
			if (history.size() > MAX_UNDO) {
				history.remove(0);
			}
			path.reset();
			path.moveTo(p[0], p[1]);
			// A tiny first segment gives a tap with no move something to draw under the round cap.
			path.lineTo(p[0] + 0.1f, p[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(p[0], p[1]);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			strokes++;
			notifyStrokes();
			return true;
		default:
			return true;
		}
		// The whole path so far is redrawn on each event. mapRadius turns the screen width into
		// bitmap pixels: a 2000-px picture shown 1000 px wide turns 30 into 60.
		brush.setStrokeWidth(inverse.mapRadius(strokeWidth));
		// The eraser clears mask pixels under the path.
		brush.setXfermode(drawMode ? null : new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		maskCanvas.drawPath(path, brush);
		invalidate();
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0..100 gives 5..65 dp; progress 50 at density 2 gives (5 + 30) × 2 = 70 px.
		strokeWidth = (5 + progress * 0.6f) * getResources().getDisplayMetrics().density;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
