/*
 * Classifies each fling by the finger's total movement from down to up and hands it to one of four
 * listener calls, whose result becomes the fling's result.
 */
package com.jalvanex.camera.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into one of four swipes: left, right, down (switch camera) and up (manual
 * parameters).
 */
public class SlidingGestureHelper {

    public interface SlidingListener {
        boolean onSwipeLeft();

        boolean onSwipeRight();

        boolean onSwipeCamera();

        boolean onSwipeParams();
    }

    private final GestureDetector detector;

    public SlidingGestureHelper(Context context, final SlidingListener listener) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true marks the down as handled, so onTouchEvent reports it consumed.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling without a start event is ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Mostly sideways moves are horizontal and ties count as vertical; e.g. dx -120
                // with dy 40 is a left swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    return dx < 0 ? listener.onSwipeLeft() : listener.onSwipeRight();
                }
                // Screen y grows downward, so a downward swipe switches the camera.
                return dy > 0 ? listener.onSwipeCamera() : listener.onSwipeParams();
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
