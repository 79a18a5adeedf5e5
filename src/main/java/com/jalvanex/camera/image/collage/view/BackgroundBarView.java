/*
 * A horizontally scrolling row of square swatches: the seven colours first, then the two pattern
 * resources, so positions 0 to 6 are colours and 7 to 8 patterns. init builds the row and wires
 * each tap to record its position, redraw the frames and pass the matching item to the callback.
 * The selected position starts at 0 and is marked by a foreground stroke in the select colour,
 * which doColorUIChange replaces.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.collage.util.BackgroundDrawableItem;
import com.jalvanex.camera.image.collage.util.BackgroundItem;
import com.jalvanex.camera.image.collage.util.BackgroundResourceItem;
import com.jalvanex.camera.image.collage.util.CollageEditCallback;

import java.util.ArrayList;

/**
 * The background bar: colour swatches and pattern backgrounds; the picked one is framed.
 */
public class BackgroundBarView extends HorizontalScrollView {
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF8BBD0, 0xFF90CAF9,
            0xFFFFF59D, 0xFFA5D6A7};
    private static final int[] RESOURCES = {R.drawable.collage_bg_paper, R.drawable.collage_bg_night};
    private final LinearLayout row;
    private final ArrayList<View> swatches = new ArrayList<>();
    private int selected;
    private int selectColor = 0xFF2FB5E8;

    public BackgroundBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        // A scroll view holds one direct child, so all swatches go into this inner row.
        addView(row);
    }

    /**
     * Each call appends another full set of swatches to the row and to the list, so it is meant to
     * run once.
     */
    public void init(final CollageEditCallback callback) {
        ArrayList<BackgroundItem> items = new ArrayList<>();
        for (int color : COLORS) {
            items.add(new BackgroundDrawableItem(new ColorDrawable(color)));
        }
        for (int res : RESOURCES) {
            items.add(new BackgroundResourceItem(res));
        }
        int size = Math.round(44 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final BackgroundItem item = items.get(i);
            View swatch = new View(getContext());
            if (item instanceof BackgroundDrawableItem) {
                // The swatch gets a separate drawable built from the item's constant state rather
                // than the item's own instance.
                swatch.setBackground(((BackgroundDrawableItem) item).getBgDrawable().getConstantState().newDrawable());
            } else {
                swatch.setBackgroundResource(((BackgroundResourceItem) item).getResId());
            }
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection and frames are updated before the callback runs, so the bar
                    // already shows the pick when the callback reacts.
                    selected = position;
                    refresh();
                    callback.onBackgroundSelected(item);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // A sixth of the side on each edge, e.g. 14 px around an 88 px swatch at density 2.
            lp.setMargins(size / 6, size / 6, size / 6, size / 6);
            row.addView(swatch, lp);
            swatches.add(swatch);
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < swatches.size(); i++) {
            GradientDrawable frame = new GradientDrawable();
            // A new frame per swatch: a 6 px stroke on the selected one and width 0 on the rest,
            // so exactly one is outlined.
            frame.setStroke(i == selected ? 6 : 0, selectColor);
            swatches.get(i).setForeground(frame);
        }
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        selectColor = emphasisColor;
        refresh();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
