/*
 * Builds a bottom-aligned panel with a tip line above a column of seek bars, one per parameter
 * with at least two options, whose positions are option indexes. User drags are reported to the
 * listener with the parameter type and the previous index, while values set from code by label
 * move a bar silently. The setters act only once an adapter is set; showing resets the panel at
 * once, and hiding fades it out first.
 */
package com.jalvanex.camera.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvanex.camera.ui.arcseekbar.ParamOptions;

/**
 * The manual parameters panel: one scale each for white balance (type 1), exposure (type 2) and
 * ISO (type 3), with a tip line naming the value just chosen.
 */
public class ParameterAdvanceSettingView2 extends LinearLayout {
    public static final int TYPE_WHITE_BALANCE = 1;
    public static final int TYPE_EXPOSURE = 2;
    public static final int TYPE_ISO = 3;

    public interface ParamAdapter {
        ParamOptions getExposureOptions();

        ParamOptions getIsoOptions();

        ParamOptions getWhiteBalanceOptions();
    }

    public interface OnParamScaleChangedListener {
        void onParamScaleChanged(int type, int index, int oldIndex, int total);
    }

    private final TextView tipView;
    private final LinearLayout scales;
    private ParamAdapter adapter;
    private OnParamScaleChangedListener listener;
    /**
     * Null when the adapter offered fewer than two options for that parameter; select then does
     * nothing for it.
     */
    private SeekBar whiteBalanceBar;
    private SeekBar exposureBar;
    private SeekBar isoBar;

    public ParameterAdvanceSettingView2(Context context) {
        this(context, null);
    }

    public ParameterAdvanceSettingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setGravity(Gravity.CENTER);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scales = new LinearLayout(context);
        scales.setOrientation(VERTICAL);
        addView(scales, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Builds one scale per parameter the adapter offers (null options give no scale). */
    public void setAdapter(ParamAdapter adapter) {
        this.adapter = adapter;
        scales.removeAllViews();
        // Scales are added top to bottom in this order; the adapter must not be null here.
        whiteBalanceBar = addScale(TYPE_WHITE_BALANCE, adapter.getWhiteBalanceOptions());
        exposureBar = addScale(TYPE_EXPOSURE, adapter.getExposureOptions());
        isoBar = addScale(TYPE_ISO, adapter.getIsoOptions());
    }

    public void setOnParamScaleChangedListener(OnParamScaleChangedListener listener) {
        this.listener = listener;
    }

    public void setWhiteBalance(String label) {
        select(whiteBalanceBar, adapter == null ? null : adapter.getWhiteBalanceOptions(), label);
    }

    public void setISO(String label) {
        select(isoBar, adapter == null ? null : adapter.getIsoOptions(), label);
    }

    public void setExposureValue(String label) {
        select(exposureBar, adapter == null ? null : adapter.getExposureOptions(), label);
    }

    public void updateTip(String title, String value) {
        tipView.setText(title + ": " + value);
    }

    /** Shows the panel with its scales kept clear of the bottom bar (bottomOffset px). */
    public void showParamAdvanceView(int bottomOffset) {
        // Only the bottom padding changes, lifting the scales above the bottom bar.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomOffset);
        tipView.setText("");
        // Cancelling a running fade keeps its end action from hiding the panel again, and alpha is
        // reset because the fade may have left it lower.
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    /** Fades the panel out to the given alpha, then hides it and runs endAction (may be null). */
    public void hideWithAnimation(float toAlpha, final Runnable endAction) {
        // A 200 ms fade; the panel is set to gone only after the fade finishes.
        animate().alpha(toAlpha).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (endAction != null) {
                    endAction.run();
                }
            }
        }).start();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private SeekBar addScale(final int type, final ParamOptions options) {
        // A single option gives nothing to choose between, so no scale is built.
        if (options == null || options.getCount() < 2) {
            return null;
        }
        SeekBar bar = new SeekBar(getContext());
        // Progress equals the option index: five options give 0 to 4.
        bar.setMax(options.getCount() - 1);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int oldIndex;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The index the drag started from, used by the first report of that drag.
                oldIndex = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moves made by select arrive with fromUser false and are not reported.
                if (fromUser && listener != null) {
                    listener.onParamScaleChanged(type, progress, oldIndex, options.getCount());
                    // Later reports name the previous step, e.g. a drag from 2 through 3 to 4
                    // reports (3, 2) and then (4, 3).
                    oldIndex = progress;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        scales.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private static void select(SeekBar bar, ParamOptions options, String label) {
        // Empty or null labels are ignored.
        if (bar == null || options == null || TextUtils.isEmpty(label)) {
            return;
        }
        for (int i = 0; i < options.getCount(); i++) {
            // The first option whose label matches exactly wins; with no match the bar keeps its
            // position.
            if (label.equals(options.getOption(i).getLabel())) {
                bar.setProgress(i);
                return;
            }
        }
    }
}
