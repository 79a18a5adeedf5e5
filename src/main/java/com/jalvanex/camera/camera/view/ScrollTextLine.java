/*
 * Shows the three capture modes as tappable labels indexed by type, with the selected one in a
 * highlight colour. Every change of mode, whether from a tap, a left or right step, or a change of
 * offered modes, goes through selectMode. selectMode keeps current pointing at a visible tab and
 * tells the listener the previous and new types.
 */
package com.jalvanex.camera.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;

/**
 * The capture mode tabs: video (type 0), photo (1) and motion (2), left to right. Some launches
 * offer only some of them.
 */
public class ScrollTextLine extends LinearLayout {
    private static final int[] LABELS = {R.string.camera_mode_video, R.string.camera_mode_photo,
            R.string.camera_mode_motion};

    public interface OnTabClickListener {
        /** tabIndex is the type of the tab left, tabType the type of the tab selected. */
        void onTabClick(int tabIndex, int tabType);
    }

    private final TextView[] tabs = new TextView[3];
    private OnTabClickListener listener;
    /**
     * Photo (type 1) is selected at start.
     */
    private int current = 1;

    public ScrollTextLine(Context context) {
        this(context, null);
    }

    public ScrollTextLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int type = 0; type < tabs.length; type++) {
            final int tabType = type;
            TextView tab = new TextView(context);
            tab.setText(LABELS[type]);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMode(tabType, true);
                }
            });
            addView(tab);
            tabs[type] = tab;
        }
        updateTabs();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** Selects the mode left of the current one; false when there is none. */
    public boolean selectLeftMode() {
        // Hidden tabs are skipped: with photo hidden and motion current, this selects video.
        for (int type = current - 1; type >= 0; type--) {
            if (tabs[type].getVisibility() == VISIBLE) {
                return selectMode(type, true);
            }
        }
        return false;
    }

    public boolean selectRightMode() {
        for (int type = current + 1; type < tabs.length; type++) {
            if (tabs[type].getVisibility() == VISIBLE) {
                return selectMode(type, true);
            }
        }
        return false;
    }

    /** Selects a mode that is offered and not current; with notify the listener is told. */
    public boolean selectMode(int type, boolean notify) {
        // Out-of-range types, the current type and hidden tabs are all refused, so the listener
        // never hears of a change that did not happen.
        if (type < 0 || type >= tabs.length || type == current || tabs[type].getVisibility() != VISIBLE) {
            return false;
        }
        int previous = current;
        current = type;
        updateTabs();
        if (notify && listener != null) {
            // The first argument is the type selected before the change, not a position.
            listener.onTabClick(previous, type);
        }
        return true;
    }

    public boolean isPhotoMode() {
        return current == 1;
    }

    public boolean isPipMode() {
        return current == 2;
    }

    public void setPhotoCaptureMode() {
        offer(false, true, false);
    }

    public void setVideoCaptureMode() {
        offer(true, false, false);
    }

    public void setAllCaptureMode() {
        offer(true, true, true);
    }

    private void offer(boolean video, boolean photo, boolean motion) {
        boolean[] offered = {video, photo, motion};
        for (int type = 0; type < tabs.length; type++) {
            tabs[type].setVisibility(offered[type] ? VISIBLE : GONE);
        }
        // This runs after the visibilities are set, so the fallback tab is already visible: hiding
        // photo while it is current moves to video, and hiding video while it is current moves to
        // photo.
        if (!offered[current]) {
            selectMode(video ? 0 : 1, true);
        }
    }

    private void updateTabs() {
        for (int type = 0; type < tabs.length; type++) {
            // The current tab takes the highlight colour and every other tab turns white.
            tabs[type].setTextColor(type == current ? 0xFF30C3A6 : Color.WHITE);
        }
    }
}
