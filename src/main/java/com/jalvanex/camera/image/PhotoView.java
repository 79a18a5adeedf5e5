/*
 * Keeps three matrices: baseMatrix fits and centres the drawable in the view, zoomMatrix holds the
 * user's pinch, double-tap and drag changes, and apply() sets their product, drawMatrix, as the
 * image matrix. fit() rebuilds the base whenever the drawable or the view size changes, and a new
 * drawable also resets the zoom. Touches feed a scale detector and a gesture detector. While
 * zoomed, the parent is asked not to intercept, so drags pan the picture.
 */
package com.jalvanex.camera.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed (pinch, or double tap to 2x and back)
 * and moved while zoomed.
 */
public class PhotoView extends ImageView {
    /**
     * Upper bound for the zoom scale; zoomBy clamps every change to the range 1 to MAX_SCALE.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Comparing with 1.01 instead of 1 allows for float rounding near the fitted
                // scale. Above it, a double tap goes back to the fitted view; otherwise it zooms
                // 2x about the tap point.
                if (getScale() > 1.01f) {
                    zoomMatrix.reset();
                    apply();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At the fitted scale there is nothing to pan, so the scroll is left unhandled.
                if (getScale() <= 1.01f) {
                    return false;
                }
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    /** The zoom over the fitted picture (1 = fitted). */
    public float getScale() {
        // Reads only the x scale of zoomMatrix. Every postScale uses the same factor on both axes,
        // and translations leave it unchanged.
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the resulting scale, then turns it back into a relative factor. For example, at
        // scale 3 a pinch factor of 2 targets 6, which is clamped to 4, so the applied factor is
        // 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
        factor = target / getScale();
        zoomMatrix.postScale(factor, factor, x, y);
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoomMatrix.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // Does nothing until there is a drawable with a positive intrinsic width and a laid-out
        // view; onSizeChanged calls it again once the size is known.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 4000x3000 drawable in a 1080x1920 view scales by 0.27
        // to 1080x810 and is centred vertically.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // The zoom is applied after the fit, so zoom focus points and pans are in view
        // coordinates.
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getScale() > 1.01f && getParent() != null) {
            // while zoomed the picture moves instead of the pager
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always claims the event so the detectors see the whole gesture.
        return true;
    }
}
