/*
 * Turns an AppBarLayout's offset into one of three states. It calls onStateChanged only when the
 * state differs from the last one reported, so scrolling within a state causes no calls.
 */
package com.jalvanex.camera.community.baserecyclerview;

import android.support.design.widget.AppBarLayout;

/**
 * Reports an AppBarLayout as expanded, collapsed or in between, once per change.
 */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public enum OffsetState {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starts as IDLE, so a first offset between the two ends reports nothing.
     */
    private OffsetState current = OffsetState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        OffsetState state;
        if (verticalOffset == 0) {
            state = OffsetState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = OffsetState.COLLAPSED;
        } else {
            state = OffsetState.IDLE;
        }
        if (state != current) {
            current = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, OffsetState offsetState);
}
