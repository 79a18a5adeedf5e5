/*
 * A ViewPager whose swiping can be turned off. While canScroll is false it neither intercepts nor
 * handles touch events.
 */
package com.jalvanex.camera.gallery.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's tab pager; swiping can be locked (during a long-press peek).
 */
public class GalleryViewPager extends ViewPager {

    /**
     * Starts unlocked, so the pager behaves like a plain ViewPager until setCanScroll(false) is
     * called.
     */
    private boolean canScroll = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits: when locked, super is never called, so the pager does not track
        // the gesture and touches go on to the child views.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
