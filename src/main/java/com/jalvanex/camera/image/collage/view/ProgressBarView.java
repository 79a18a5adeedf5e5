/*
 * Lays out two labelled sliders, spacing and then corner rounding, each running 0 to 100. Every
 * value change goes to the hosting CollageActivity: the spacing slider's to setDistanceProgress,
 * the other's to setRoundProgress. The view must live in a CollageActivity context, since each
 * change casts it. Theme calls tint both sliders with the emphasis colour.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.collage.CollageActivity;

/**
 * The frame bar: a spacing and a corner-rounding slider (0..100) driving the collage screen.
 */
public class ProgressBarView extends LinearLayout {
    private final SeekBar distanceBar;
    private final SeekBar roundBar;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Spacing starts at 15 and corner rounding at 0.
        distanceBar = addSlider(R.string.collage_spacing, 15);
        roundBar = addSlider(R.string.collage_corner, 0);
    }

    private SeekBar addSlider(int label, int progress) {
        LinearLayout row = new LinearLayout(getContext());
        TextView name = new TextView(getContext());
        name.setText(label);
        // The label's weight of 1 against the slider's 3 gives the label a quarter of the row.
        row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        // The start value is set before the listener is attached, so it is not sent to the
        // activity.
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                CollageActivity activity = (CollageActivity) getContext();
                // The bars are told apart by identity, and any bar other than distanceBar counts
                // as the corner slider. Changes are forwarded whether or not the user made them.
                if (seekBar == distanceBar) {
                    activity.setDistanceProgress(value);
                } else {
                    activity.setRoundProgress(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        ColorStateList tint = ColorStateList.valueOf(emphasisColor);
        // Both the filled track and the thumb take the emphasis colour.
        distanceBar.setProgressTintList(tint);
        distanceBar.setThumbTintList(tint);
        roundBar.setProgressTintList(tint);
        roundBar.setThumbTintList(tint);
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
