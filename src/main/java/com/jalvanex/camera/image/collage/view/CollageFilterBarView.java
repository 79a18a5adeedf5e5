/*
 * Shows one text label for each entry of FilterLoader's list, and keeps the bitmap the bar was
 * opened with beside the last filtered result. A click either opens the store or runs the chosen
 * filter over the source bitmap. It then highlights the entry and passes the result and label to
 * the hosting CollageActivity. Picks filter sourceBitmap, so the bar must first be opened with
 * setVisibility(VISIBLE, bitmap). When the store returns, the row is built again and a pick is
 * made afresh.
 */
package com.jalvanex.camera.image.collage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.image.collage.CollageActivity;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

import java.util.ArrayList;

/**
 * The filter bar for one piece: the app's filter list (FilterLoader: built-in and store filters),
 * each applied to the piece's source bitmap on the CPU. A pick previews on the piece; the screen
 * commits or drops it with the inside bar. The store entry opens the filter store (request 1006).
 */
public class CollageFilterBarView extends HorizontalScrollView {
    private final LinearLayout row;
    private ArrayList<FilterInfo> filters = new ArrayList<>();
    private Bitmap sourceBitmap;
    private Bitmap currentBitmap;
    /**
     * Index of the highlighted entry; -1 highlights nothing, which is what indexOf returns when
     * the original entry is absent.
     */
    private int selected;
    private int normalColor = 0xFFFFFFFF;
    private int checkedColor = 0xFF2FB5E8;

    public CollageFilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
        fill();
    }

    private void fill() {
        filters = FilterLoader.getFilterList(getContext());
        // Old labels are removed first because fill also runs after the store returns, and the
        // position each click listener captures must match the reloaded list.
        row.removeAllViews();
        for (int i = 0; i < filters.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(label(filters.get(i)));
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 24, 24, 24);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            row.addView(item);
        }
    }

    public void setVisibility(int visibility, Bitmap source) {
        setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            sourceBitmap = source;
            currentBitmap = source;
            // Each opening resets the pick to the original entry, so an earlier preview does not
            // carry over.
            selected = indexOf(FilterLoader.ORIGINAL);
            refresh();
        }
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    private int indexOf(String name) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void select(int position) {
        FilterInfo info = filters.get(position);
        if (FilterLoader.STORE.equals(info.getName())) {
            // The store entry leaves the selection and bitmaps unchanged; its result comes back
            // through onActivityResult.
            StoreNavigator.openStore((Activity) getContext(), 1006, 1, 3);
            return;
        }
        selected = position;
        GPUImageFilter filter = FilterLoader.createFilter(getContext(), info);
        // With no source, or with the original entry picked, the source itself is shown; otherwise
        // filter.apply renders a new bitmap from it.
        currentBitmap = sourceBitmap == null || FilterLoader.ORIGINAL.equals(info.getName()) ? sourceBitmap
                : filter.apply(sourceBitmap);
        // The filtered bitmap is already held in currentBitmap, so the filter is released right
        // away.
        FilterLoader.releaseFilter(filter);
        refresh();
        // The context must be a CollageActivity here, and an Activity for the store call; any
        // other context fails the cast.
        CollageActivity activity = (CollageActivity) getContext();
        activity.setFilterBitmap(currentBitmap);
        activity.showInsideBottomBarWithName(label(info));
    }

    /** Built-in entries have a label resource; store filters show their name. */
    private String label(FilterInfo info) {
        return info.getDisplayName() != 0 ? getContext().getString(info.getDisplayName()) : info.getName();
    }

    private void refresh() {
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(i == selected ? checkedColor : normalColor);
        }
    }

    /** Back from the filter store: the list is read again and a returned filter ("extra_name") is picked. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name = data == null ? null : data.getStringExtra("extra_name");
        fill();
        // If nothing came back, or the name is not in the reloaded list, only the highlight
        // returns to the original entry and the piece's preview is left as it was.
        int position = name == null ? -1 : indexOf(name);
        if (position >= 0) {
            select(position);
        } else {
            selected = indexOf(FilterLoader.ORIGINAL);
            refresh();
        }
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Only the emphasis colour is used; primaryColor has no effect on this bar.
        checkedColor = emphasisColor;
        refresh();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public void destory() {
        sourceBitmap = null;
        currentBitmap = null;
    }
}
