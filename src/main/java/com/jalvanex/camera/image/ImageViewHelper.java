/*
 * Reports a tap to the listener when a touch ends within the system touch slop of where it went
 * down and before the long-press timeout. Every event returns true, so the view keeps getting the
 * whole sequence. Only the latest down position and time are stored, and each up is judged against
 * them.
 */
package com.jalvanex.camera.image;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a touch sequence on a view into taps for its ViewTapListener.
 */
public class ImageViewHelper implements View.OnTouchListener {

    public interface ViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ViewTapListener listener;
    private float downX;
    private float downY;
    private long downTime;

    public ImageViewHelper(ViewTapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // Each axis is checked on its own with a strict less-than: if the slop were 16 px,
                // a 15 px move would still count as a tap but a 16 px move would not.
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                        && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    listener.onViewTap(v, event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
