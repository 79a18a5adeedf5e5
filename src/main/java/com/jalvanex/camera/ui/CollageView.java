/*
 * Draws a collage as outlined cells in a 3:4 box centred in the view. When drawCurrent is on,
 * cells already shot (index below the manager's captured count) are filled and the next cell gets
 * a dot. Selection switches the outline to the accent colour.
 */
package com.jalvanex.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvanex.camera.camera.Collage;
import com.jalvanex.camera.camera.CollageManager;

/**
 * The icon of a collage: its grid of cells. Shot cells are filled and, when asked, the cell to
 * shoot next is marked.
 */
public class CollageView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Collage collage;
    private CollageManager manager;
    /**
     * Off by default, so only outlines are drawn until setDrawCurrent(true) is called.
     */
    private boolean drawCurrent;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.WHITE);
        fillPaint.setColor(0xAAFFFFFF);
    }

    public void setCollage(Collage collage, CollageManager manager) {
        this.collage = collage;
        this.manager = manager;
        invalidate();
    }

    public Collage getCollage() {
        return collage;
    }

    public void setDrawCurrent(boolean drawCurrent) {
        this.drawCurrent = drawCurrent;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        linePaint.setColor(selected ? 0xFF30C3A6 : Color.WHITE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (collage == null) {
            return;
        }
        // The box is inset at top and bottom by the stroke width plus the left padding; e.g. a 100
        // px tall view with a 4 px stroke and no padding gives a box 92 px tall and 69 px wide.
        float inset = linePaint.getStrokeWidth() + getPaddingLeft();
        float height = getHeight() - 2 * inset;
        float width = height * 0.75f;
        float left = (getWidth() - width) / 2f;
        // Without a manager the count is 0, so the first cell is the one marked as next.
        int captured = manager != null ? manager.getCapturedCount() : 0;
        for (int i = 0; i < collage.getCellCount(); i++) {
            RectF cell = collage.getCellRect(i, width, height);
            // Cell rects from the collage are shifted by the box's left edge and the inset so they
            // land inside the centred box.
            cell.offset(left, inset);
            if (drawCurrent && i < captured) {
                canvas.drawRect(cell, fillPaint);
            } else if (drawCurrent && i == captured) {
                canvas.drawCircle(cell.centerX(), cell.centerY(), Math.min(cell.width(), cell.height()) / 6f, fillPaint);
            }
            canvas.drawRect(cell, linePaint);
        }
    }
}
