package com.jalvanex.camera.community.utils;

import android.app.Activity;
import android.view.View;

/**
 * The one overlay a topic screen may show over its posts (a post's menu). State 0 means an
 * overlay is showing, 1 that none is.
 */
public class OverlayController {
    public static final int STATE_SHOWN = 0;
    public static final int STATE_HIDDEN = 1;

    private final Activity activity;
    private View overlay;
    private int state = STATE_HIDDEN;

    public OverlayController(Activity activity) {
        this.activity = activity;
    }

    /** Shows the view as the overlay, in place of any other. */
    public void show(View view) {
        dismiss();
        overlay = view;
        overlay.setVisibility(View.VISIBLE);
        state = STATE_SHOWN;
    }

    public int getState() {
        return state;
    }

    public void dismiss() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        state = STATE_HIDDEN;
    }

    /** Forgets the overlay view. */
    public void reset() {
        overlay = null;
        state = STATE_HIDDEN;
    }
}
