/*
 * Shows a row of ratio labels, one per CollageStyle, above a horizontally scrolling row of
 * template thumbnails built by a CollageAdapter. Tapping a ratio only reports the style to the
 * callback; the highlighted label and the thumbnails change when setType is called. Tapping a
 * thumbnail selects it in the adapter, rebuilds the rows and reports the template. init must run
 * before setType, since setType uses the adapter.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.image.collage.adapter.CollageAdapter;
import com.jalvanex.camera.image.collage.templet.ClassicTemplet;
import com.jalvanex.camera.image.collage.util.CollageEditCallback;
import com.jalvanex.camera.image.collage.util.CollageRatios;

import java.util.ArrayList;

/**
 * The style bar: a row of ratios and a row of template thumbnails. Picks go to the callback.
 */
public class TempletBarView extends LinearLayout {
    private CollageEditCallback callback;
    private CollageAdapter adapter;
    private CollageRatios.CollageStyle style = CollageRatios.CollageStyle.RATIO_1_1;
    private final LinearLayout ratioRow;
    private final LinearLayout templetRow;
    private int normalColor = 0xFF9E9E9E;
    /**
     * Replaced by the emphasis colour on theme changes.
     */
    private int checkedColor = 0xFF2FB5E8;

    public TempletBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ratioRow = new LinearLayout(context);
        addView(ratioRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        templetRow = new LinearLayout(context);
        scroll.addView(templetRow);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(ArrayList<ClassicTemplet> templets, CollageRatios.CollageStyle style, CollageEditCallback callback) {
        this.callback = callback;
        this.style = style;
        adapter = new CollageAdapter(getContext(), templets, style);
        ratioRow.removeAllViews();
        // One label per style in declaration order, so child index i matches ordinal i;
        // RATIO_NAMES needs an entry for every style.
        for (final CollageRatios.CollageStyle s : CollageRatios.CollageStyle.values()) {
            TextView ratio = new TextView(getContext());
            ratio.setText(CollageRatios.RATIO_NAMES[s.ordinal()]);
            ratio.setGravity(Gravity.CENTER);
            ratio.setPadding(0, 12, 0, 12);
            ratio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the style without changing the highlight here.
                    TempletBarView.this.callback.onStyleSelected(s);
                }
            });
            ratioRow.addView(ratio, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    public void setType(CollageRatios.CollageStyle style) {
        this.style = style;
        // The adapter gets the style too, so the rebuilt thumbnails follow the new ratio.
        adapter.setStyle(style);
        refresh();
    }

    public int getRatioIndex() {
        return style.ordinal();
    }

    private void refresh() {
        // Highlights the label whose index equals the current style's ordinal.
        for (int i = 0; i < ratioRow.getChildCount(); i++) {
            ((TextView) ratioRow.getChildAt(i)).setTextColor(i == style.ordinal() ? checkedColor : normalColor);
        }
        // The thumbnails are rebuilt from scratch on every refresh, with no view recycling.
        templetRow.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, templetRow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting before the refresh makes the rebuilt row show the new choice; the
                    // callback is told last.
                    adapter.select(position, v);
                    refresh();
                    callback.onTempletSelected(adapter.getTemplet(position));
                }
            });
            // Copies the item's own width and height, so each view from the adapter must carry
            // layout params.
            templetRow.addView(item, new LayoutParams(item.getLayoutParams().width, item.getLayoutParams().height));
        }
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        checkedColor = emphasisColor;
        // Before init there is no adapter; the new colour is still kept and used by the first
        // refresh.
        if (adapter != null) {
            adapter.doColorUIChange(primaryColor, emphasisColor);
            refresh();
        }
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }
}
