/*
 * Shows scenes as a horizontal row of text cells, one per added item, each filled with the item's
 * frame colour. The items list and the row's children stay in the same order, so index i in one is
 * index i in the other. setItemSelected relies on that match to highlight a cell. A tap highlights
 * the tapped cell, then tells the callback if one is set.
 */
package com.jalvanex.camera.pip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.pip.model.scene.info.PipItem;

import java.util.ArrayList;

/**
 * A horizontal list of scenes; a tap selects one and tells the callback.
 */
public class TPipStyleListScrollView extends HorizontalScrollView {
    private final LinearLayout row;
    /**
     * Kept in step with row's children: addPipItem and removeAllItems change both together, so
     * their indexes stay aligned.
     */
    private final ArrayList<PipItem> items = new ArrayList<>();
    private PipItemSelectListener callback;

    public TPipStyleListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setCallback(PipItemSelectListener callback) {
        this.callback = callback;
    }

    public void removeAllItems() {
        items.clear();
        row.removeAllViews();
    }

    public void addPipItem(final PipItem item) {
        items.add(item);
        TextView view = new TextView(getContext());
        view.setText(item.getName());
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        view.setBackgroundColor(item.getFrameColor());
        view.setTextColor(0xFF808080);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight changes first, then the callback is told; with no callback set, a
                // tap only moves the highlight.
                setItemSelected(item.getPackageName(), true);
                if (callback != null) {
                    callback.onPipItemSelected(item);
                }
            }
        });
        row.addView(view);
    }

    /** The item's place in the list by id, or -1 (also for null). */
    public int getTDFSceneInfoIndex(PipItem item) {
        for (int i = 0; item != null && i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    public PipItem getTDFSceneInfo(String packageName) {
        for (PipItem item : items) {
            // The first match wins, so if two items share a package name, the later one is never
            // returned here.
            if (item.getPackageName().equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Visits every cell: only a matching cell gets the selected state and full opacity, and all
     * others drop to 0.6 alpha. Passing selected=false dims every cell, and duplicate package
     * names would all be highlighted.
     */
    public void setItemSelected(String packageName, boolean selected) {
        for (int i = 0; i < items.size(); i++) {
            boolean match = items.get(i).getPackageName().equals(packageName);
            row.getChildAt(i).setSelected(match && selected);
            row.getChildAt(i).setAlpha(match && selected ? 1f : 0.6f);
        }
    }
}
