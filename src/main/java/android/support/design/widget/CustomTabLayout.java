/*
 * Tabs are only ever appended, and each tab's position is its index in the list. A tab click and
 * the pager listener both go through select. select recolors every tab's text, repaints the
 * indicator and notifies the listener. The colors live in fields and are reapplied to all tabs
 * whenever one of them changes.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The app's row of text tabs with an indicator under the selected one; it follows a ViewPager
 * through {@link #createOnPageChangeListener()}.
 */
public class CustomTabLayout extends LinearLayout {
    private final ArrayList<Tab> tabs = new ArrayList<Tab>();
    private final Paint indicatorPaint = new Paint();
    private OnTabSelectedListener listener;
    /**
     * -1 means nothing is selected yet. addTab uses this to select tab 0 when the first tab
     * arrives, and onDraw draws no indicator while it stays -1.
     */
    private int selected = -1;
    /**
     * Unselected text is white with alpha 0xB3, which is about 70%. Selected text is opaque white.
     */
    private int textColor = 0xB3FFFFFF;
    private int selectedTextColor = 0xFFFFFFFF;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default, so without this the indicator would never be
        // painted.
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFFFFFFFF);
    }

    public Tab newTab() {
        return new Tab(new TextView(getContext()));
    }

    public void addTab(final Tab tab) {
        // Because tabs are only appended, the position equals the index: the third tab added gets
        // 2.
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view.setGravity(Gravity.CENTER);
        tab.view.setTextColor(textColor);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab.position);
            }
        });
        // Width 0 with weight 1 splits the row evenly: three tabs in 900px get 300px each.
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected < 0) {
            select(0);
        }
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selected;
        selected = position;
        for (Tab tab : tabs) {
            tab.view.setTextColor(tab.position == selected ? selectedTextColor : textColor);
        }
        invalidate();
        if (listener != null) {
            // A click on the tab that is already selected is reported as a reselect, not as a
            // select.
            if (old == position) {
                listener.onTabReselected(tabs.get(position));
            } else {
                // On the very first selection old is -1, so no unselected callback is sent.
                if (old >= 0) {
                    listener.onTabUnselected(tabs.get(old));
                }
                listener.onTabSelected(tabs.get(position));
            }
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /** A pager listener that selects the tab of the page shown. */
    public ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This keeps the pager reporting the current page from turning into a reselect
                // callback.
                if (position != selected) {
                    select(position);
                }
            }
        };
    }

    public void setTabTextColor(int color) {
        textColor = color;
        // Passing the current selected color unchanged reuses that setter's recolor loop for the
        // new normal color.
        setTabSelectedTextColor(selectedTextColor);
    }

    public void setTabSelectedTextColor(int color) {
        selectedTextColor = color;
        for (Tab tab : tabs) {
            tab.view.setTextColor(tab.position == selected ? selectedTextColor : textColor);
        }
    }

    public void setSelectedIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected >= 0 && selected < tabs.size()) {
            View view = tabs.get(selected).view;
            // The indicator is 1/16 of the view's height, but at least 2px: 48px gives 3px, 24px
            // gives 2px.
            int height = Math.max(2, getHeight() / 16);
            canvas.drawRect(view.getLeft(), getHeight() - height, view.getRight(), getHeight(), indicatorPaint);
        }
    }

    public static class Tab {
        private final TextView view;
        /**
         * Stays -1 until addTab assigns the tab its index.
         */
        private int position = -1;

        Tab(TextView view) {
            this.view = view;
        }

        /**
         * Returns this so calls can be chained onto newTab().
         */
        public Tab setText(int resId) {
            view.setText(resId);
            return this;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
