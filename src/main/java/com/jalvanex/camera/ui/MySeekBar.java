/*
 * Runs a SeekBar on a 0..1000 scale so it can report user moves as a 0..1 fraction and track
 * whether the thumb is being dragged.
 */
package com.jalvanex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that reports its position as a fraction from 0 to 1.
 */
public class MySeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * 1000 steps give a resolution of 0.001.
     */
    private static final int MAX = 1000;
    private OnPercentChangeListener percentListener;
    private boolean touching;

    public interface OnPercentChangeListener {
        void onPercentChanged(float percent);
    }

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX);
        setOnSeekBarChangeListener(this);
    }

    public void setOnPercentChangeListener(OnPercentChangeListener listener) {
        this.percentListener = listener;
    }

    /** Moves the thumb without reporting back. */
    public void setPercent(float percent) {
        // The value is clamped and rounded, e.g. 0.4567 becomes progress 457. That change arrives
        // with fromUser false, so the listener isn't called.
        setProgress(Math.round(Math.max(0f, Math.min(1f, percent)) * MAX));
    }

    public boolean isTouching() {
        return touching;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && percentListener != null) {
            // E.g. progress 250 reports 0.25.
            percentListener.onPercentChanged(progress / (float) MAX);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // True from the start of a drag until it stops.
        touching = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touching = false;
    }
}
