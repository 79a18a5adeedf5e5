/*
 * Lays adapter items side by side in one row and scrolls them by shifting their layout positions
 * by scrollOffset, not by scrolling the view. Every touch goes through a gesture detector: drags
 * move the offset, clamped against the content width from the last layout, and a tap is matched to
 * the child under the finger. A new adapter or any data change rebuilds all children through
 * reset.
 */
package com.jalvanex.camera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that the user drags sideways; a tap on an item reports an item
 * click. Every item view is made once per data change (the lists are short).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels the row is scrolled from its start; 0 puts the first item at the left edge.
     */
    private int scrollOffset;
    /**
     * Sum of the children's measured widths, recomputed in each layout and used by clampOffset.
     */
    private int contentWidth;
    private boolean touching;
    private int selection = INVALID_POSITION;
    private final GestureDetector detector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // makes it positive and moves the content left.
                scrollToOffset(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    // Children never receive the touches because onInterceptTouchEvent takes them
                    // all, so the tap is hit-tested here. The child index doubles as the adapter
                    // position because reset adds one child per item, in order.
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left end.
        scrollOffset = 0;
        reset();
    }

    @Override
    public View getSelectedView() {
        return selection == INVALID_POSITION ? null : getChildAt(selection);
    }

    /** Scrolls so that the item is in view. */
    @Override
    public void setSelection(int position) {
        selection = position;
        View child = getChildAt(position);
        if (child == null) {
            return;
        }
        // The test reduces to the child starting left of the view's edge; it then scrolls so the
        // child's left edge meets the view's left side. A child cut off on the right is scrolled
        // just far enough for its right edge to meet the view's right edge.
        if (child.getLeft() + scrollOffset < scrollOffset) {
            scrollToOffset(child.getLeft() + scrollOffset);
        } else if (child.getRight() > getWidth()) {
            scrollToOffset(scrollOffset + child.getRight() - getWidth());
        }
    }

    /** Whether a finger is on the list. */
    public boolean isTouch() {
        return touching;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        // The non-short-circuit | makes both the detector and the normal dispatch see every event.
        return detector.onTouchEvent(event) | super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children take their natural width and at most the list's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // With a non-exact height the list wraps to its tallest child.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            contentWidth += getChildAt(i).getMeasuredWidth();
        }
        // Re-clamping here keeps the offset valid when the content or the view has become narrower
        // since it was set.
        scrollOffset = clampOffset(scrollOffset);
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void reset() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No convert view is passed, so every item view is made anew on each rebuild.
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    private void scrollToOffset(int offset) {
        scrollOffset = clampOffset(offset);
        requestLayout();
    }

    /** offset kept between the start and the last position that still fills the view. */
    private int clampOffset(int offset) {
        // E.g. 500 px of content in a 300 px view allows offsets 0 to 200; content narrower than
        // the view allows only 0.
        return Math.max(0, Math.min(Math.max(0, contentWidth - getWidth()), offset));
    }
}
