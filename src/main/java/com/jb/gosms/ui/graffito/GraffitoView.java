/*
 * Keeps an image, a transparent stroke layer of the same size and a pixelated copy of the image
 * that is built on first use. Each draw and each touch recomputes a matrix that centres and fits
 * the image in the view. Touch points go back through its inverse, so strokes land in image
 * pixels, and onDraw paints the image, then the layer, through it. Brush and eraser draw the path
 * straight onto the layer; mosaic copies the pixelated image onto the layer through a mask of the
 * path.
 */
package com.jb.gosms.ui.graffito;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Doodle surface over an image: the brush paints coloured strokes, the mosaic paints pixelated
 * image, the eraser takes strokes away. Strokes live on a layer of the image's size;
 * getContentBitmap draws the layer into a copy of the image.
 */
public class GraffitoView extends View {

	public static final int MODE_BRUSH = 0;
	public static final int MODE_MOSAIC = 1;
	public static final int MODE_ERASER = 2;

	private Bitmap image, mosaic, layer;
	private Canvas layerCanvas;
	/**
	 * Set by any stroke and cleared by reset or by a new layer; it lets getContentBitmap skip the
	 * copy when nothing was drawn.
	 */
	private boolean drawn;
	private int mode = MODE_BRUSH;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final Matrix matrix = new Matrix(), inverse = new Matrix();
	/**
	 * The width is in dp and is turned into image pixels on each touch: 16 dp at density 2 is 32
	 * screen px, and with a 2000 px wide image fitted into 1000 px the inverse matrix doubles that
	 * to 64.
	 */
	private float strokeWidth = 16;

	public GraffitoView(Context context) {
		this(context, null);
	}

	public GraffitoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (Paint p : new Paint[] { paint, mosaicPaint, eraserPaint }) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeJoin(Paint.Join.ROUND);
		}
		paint.setColor(0xFFE53935);
		// CLEAR makes the eraser's pixels on the layer transparent, so the image shows through
		// again.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	/** The image to doodle on; clear drops the strokes made so far. */
	public void setExtraBitmap(Bitmap bitmap, boolean clear) {
		image = bitmap;
		mosaic = null;
		// A layer of the same size is kept unless clear is asked, so strokes survive a swap to an
		// image of equal size. The mosaic is always dropped because it was built from the old
		// image.
		if (clear || layer == null || layer.getWidth() != bitmap.getWidth()
				|| layer.getHeight() != bitmap.getHeight()) {
			layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			layerCanvas = new Canvas(layer);
			drawn = false;
		}
		invalidate();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	/** Drops every stroke. */
	public void reset() {
		if (layer != null) {
			layer.eraseColor(0);
		}
		drawn = false;
		invalidate();
	}

	/** Drops every stroke and starts again in the given mode. */
	public void reset(int mode) {
		this.mode = mode;
		reset();
	}

	/** A new bitmap with the strokes drawn in, or the image itself when nothing was drawn. */
	public Bitmap getContentBitmap() {
		if (image == null || !drawn) {
			return image;
		}
		Bitmap dst = image.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(dst).drawBitmap(layer, 0, 0, null);
		return dst;
	}

	private Bitmap getMosaic() {
		if (mosaic == null) {
			// The cell is a fortieth of the shorter side, at least 4. A 1200x800 image gives 20,
			// is shrunk to 60x40 and scaled back up without filtering, so each 20x20 block takes
			// one colour.
			int cell = Math.max(4, Math.min(image.getWidth(), image.getHeight()) / 40);
			Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / cell),
					Math.max(1, image.getHeight() / cell), false);
			mosaic = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
		}
		return mosaic;
	}

	private void updateMatrix() {
		matrix.reset();
		if (image != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		matrix.invert(inverse);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null || image.isRecycled()) {
			return;
		}
		updateMatrix();
		canvas.drawBitmap(image, matrix, null);
		canvas.drawBitmap(layer, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false without an image means the view receives no later events of that
		// gesture.
		if (image == null) {
			return false;
		}
		updateMatrix();
		float[] p = { event.getX(), event.getY() };
		inverse.mapPoints(p);
		float scale = inverse.mapRadius(strokeWidth * getResources().getDisplayMetrics().density);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(p[0], p[1]);
			// A tiny segment lets a tap without movement leave a round dot.
			path.lineTo(p[0] + 0.1f, p[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(p[0], p[1]);
			break;
		// Up, cancel and other actions draw nothing; the path stays as it is until the next down
		// resets it.
		default:
			return true;
		}
		Paint use = mode == MODE_ERASER ? eraserPaint : mode == MODE_MOSAIC ? mosaicPaint : paint;
		use.setStrokeWidth(scale);
		// The path holds the whole stroke since the down, so each move redraws all of it; in
		// mosaic mode a fresh mask of the full path is made on every move.
		if (mode == MODE_MOSAIC) {
			// paint the stroke, then keep the mosaic only where the stroke is
			Bitmap stroke = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ALPHA_8);
			Paint mask = new Paint(use);
			mask.setXfermode(null);
			mask.setColor(0xFF000000);
			new Canvas(stroke).drawPath(path, mask);
			Paint in = new Paint();
			// The offscreen layer starts transparent. The mask is drawn first, then the mosaic
			// with SRC_IN, which keeps mosaic pixels only where the mask has alpha; the restore
			// then composites that result over the strokes already on the layer.
			int save = layerCanvas.saveLayer(0, 0, layer.getWidth(), layer.getHeight(), null);
			layerCanvas.drawBitmap(stroke, 0, 0, null);
			in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			layerCanvas.drawBitmap(getMosaic(), new Rect(0, 0, layer.getWidth(), layer.getHeight()),
					new Rect(0, 0, layer.getWidth(), layer.getHeight()), in);
			layerCanvas.restoreToCount(save);
			stroke.recycle();
		} else {
			layerCanvas.drawPath(path, use);
		}
		drawn = true;
		invalidate();
		return true;
	}
}
