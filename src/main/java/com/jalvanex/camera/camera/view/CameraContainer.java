/*
 * Measures every visible child to the same exact size: the container's full width and a height of
 * width times the controller's ratio, capped at the available height. Children are then laid out
 * at the top-left corner. setPreview supplies the controller and asks for a new layout so the
 * ratio takes effect.
 */
package com.jalvanex.camera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanex.camera.camera.CameraController;

/**
 * Holds the preview and sizes it to the camera's preview ratio: full width, height = width x
 * ratio, from the top.
 */
public class CameraContainer extends FrameLayout {
    private CameraController controller;

    public CameraContainer(Context context) {
        super(context);
    }

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreview(CameraController controller) {
        this.controller = controller;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no controller, a zero ratio or a zero width, the container falls back to
        // FrameLayout's normal measuring.
        double ratio = controller != null ? controller.getRatio() : 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratio > 0 && width > 0) {
            // For example, width 1080 and ratio 4/3 give 1440; with a height of 1200 available the
            // preview is capped to 1200.
            int previewHeight = (int) Math.round(width * ratio);
            if (height > 0 && previewHeight > height) {
                previewHeight = height;
            }
            int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int childHeight = MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(childWidth, childHeight);
                }
            }
            // The container itself takes the full available height, or the preview height when the
            // height spec gives 0.
            setMeasuredDimension(width, height > 0 ? height : previewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children are pinned to the top-left whatever their gravity or margins, so any
                // space below the preview stays empty.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }
}
