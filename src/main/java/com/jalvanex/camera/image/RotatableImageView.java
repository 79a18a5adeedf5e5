/*
 * Keeps the angle normalised to 0 to 359 and rotates the canvas about the view centre before the
 * normal ImageView drawing. For quarter turns it also shrinks the drawing so the turned picture
 * still fits.
 */
package com.jalvanex.camera.image;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture turned by a multiple of 90 degrees, fitted to the view.
 */
public class RotatableImageView extends ImageView {
    private int degree;

    public RotatableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        // Negative and large angles normalise too: -90 becomes (-90 + 360) % 360 = 270, and 450
        // becomes 90.
        this.degree = ((degree % 360) + 360) % 360;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (degree == 0) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
        if (degree == 90 || degree == 270) {
            // Width and height swap after a quarter turn. In a 1080x1920 view, s = min(0.5625,
            // 1.78) = 0.5625, so the turned picture fits the width. Math.max(1, ...) avoids
            // dividing by zero before layout.
            float s = Math.min((float) getWidth() / Math.max(1, getHeight()), (float) getHeight() / Math.max(1, getWidth()));
            canvas.scale(s, s, getWidth() / 2f, getHeight() / 2f);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
