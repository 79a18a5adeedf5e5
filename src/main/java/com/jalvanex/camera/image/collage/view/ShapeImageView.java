/*
 * Clips the normal ImageView drawing to a shape drawable. The shape is rendered once into a mask
 * bitmap the size of the view. Each draw paints the image into an offscreen layer and blends the
 * mask in with DST_IN, so only pixels under opaque parts of the mask remain.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the shape of a drawable (e.g. a circle or rounded square).
 */
public class ShapeImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shape;
    private Bitmap mask;

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the drawn image only where the mask has alpha, scaled by that alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeDrawable(Drawable shape) {
        this.shape = shape;
        // Dropping the mask makes the next onDraw render the new shape.
        mask = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no shape, or before the view has a size, it draws plainly, since a zero-sized mask
        // bitmap cannot be created.
        if (shape == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // The mask is rebuilt only when it is missing or the view size has changed.
        if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
            mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            shape.setBounds(0, 0, getWidth(), getHeight());
            shape.draw(new Canvas(mask));
        }
        // The layer limits DST_IN to the image just drawn, so content beneath the view is not cut
        // away.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
