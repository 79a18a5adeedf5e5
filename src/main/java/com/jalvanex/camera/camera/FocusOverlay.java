/*
 * Draws a transparent layer over the preview. showFocus places a white ring, and setFocusResult
 * recolours it and schedules clear 800 ms later. onDraw paints the rule-of-thirds grid when the
 * stored setting is on, plus the ring while showing is set.
 */
package com.jalvanex.camera.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the grid lines (when CameraSettings.isGridOn()) and the focus ring where the user tapped:
 * white while focusing, then the theme colour on success or red on failure, and gone a moment later.
 */
public class FocusOverlay extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    /**
     * Used as the ring colour on success until setColor replaces it.
     */
    private int successColor = 0xFF30C3A6;
    private float focusX;
    private float focusY;
    private boolean showing;
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    public FocusOverlay(Context context) {
        this(context, null);
    }

    public FocusOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        gridPaint.setColor(0x99FFFFFF);
        gridPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        this.successColor = color;
    }

    public void showFocus(float x, float y) {
        // Cancels a pending clear, so a timer left from the previous focus cannot erase this new
        // ring.
        removeCallbacks(clearRunnable);
        focusX = x;
        focusY = y;
        showing = true;
        paint.setColor(Color.WHITE);
        invalidate();
    }

    public void setFocusResult(boolean success) {
        paint.setColor(success ? successColor : Color.RED);
        invalidate();
        postDelayed(clearRunnable, 800L);
    }

    public void clear() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read from preferences on each draw, so a changed setting appears only after the view is
        // invalidated.
        if (CameraSettings.isGridOn()) {
            // i = 1 and 2 put lines at the thirds, e.g. x = 360 and 720 on a view 1080 wide.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), gridPaint);
                canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, gridPaint);
            }
        }
        if (showing) {
            // The radius is 36 dp with a 2 dp stroke, centred on the point passed to showFocus in
            // view coordinates.
            canvas.drawCircle(focusX, focusY, 36 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
