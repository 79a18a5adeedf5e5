package com.jalvanex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The camera screen's root. It watches every touch for swipes, for gestures that its detector
 * lets start.
 */
public class MainRelativeLayout extends RelativeLayout {

    /** Decides on each touch-down whether that gesture may become a swipe. */
    public abstract static class SlidingDetector extends SlidingGestureHelper {
        public SlidingDetector(Context context, SlidingGestureHelper.SlidingListener listener) {
            super(context, listener);
        }

        public abstract boolean canStartSliding(MotionEvent event);
    }

    private SlidingDetector slidingDetector;
    private boolean tracking;

    public MainRelativeLayout(Context context) {
        super(context);
    }

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingDetector(SlidingDetector detector) {
        this.slidingDetector = detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (slidingDetector != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                tracking = slidingDetector.canStartSliding(event);
            }
            if (tracking) {
                slidingDetector.onTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
