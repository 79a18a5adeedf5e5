package com.jalvanex.camera.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalvanex.camera.ui.MySeekBar;

/**
 * The zoom bar: a seek bar from no zoom (0) to the camera's largest zoom (1).
 */
public class ZoomBarLayout extends FrameLayout {
    private final MySeekBar seekBar;

    public ZoomBarLayout(Context context) {
        this(context, null);
    }

    public ZoomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new MySeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSeekBarChangeListener(MySeekBar.OnPercentChangeListener listener) {
        seekBar.setOnPercentChangeListener(listener);
    }

    public void updateOffsetByPercent(float percent) {
        seekBar.setPercent(percent);
    }

    /** Whether the user is dragging the bar. */
    public boolean isTouch() {
        return seekBar.isTouching();
    }
}
