/*
 * Builds one equal-width text button per key, tags each button with its key, and highlights the
 * button whose tag equals the selected key. A tap or a call to select stores the key, recolours
 * every button, and passes the key itself to the listener, not the button's position. The colour
 * methods set the background and the highlight colour, then recolour at once.
 */
package com.jalvanex.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.store.util.StoreNavigator;

/** The row of store page buttons (keys 1, 2, 3, 5, 6). Selecting one tells the listener its key. */
public class StoreSelectBanner extends LinearLayout {
    private static final int[] KEYS = {1, 2, 3, 5, 6};
    private OnItemClickListener listener;
    /**
     * -1 matches no key, so no button is highlighted until select is first called.
     */
    private int selectedKey = -1;
    private int textColor = 0xFFFFFFFF;
    private int selectedColor = 0xFF30C3A6;

    public StoreSelectBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final int key : KEYS) {
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setTag(key);
            button.setText(StoreNavigator.titles.get(key));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(key);
                }
            });
            // Width 0 with weight 1 gives each of the five buttons an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Marks the key's button and reports the key. */
    public void select(int key) {
        selectedKey = key;
        refreshColors();
        if (listener != null) {
            // The key is reported again even when it was already selected.
            listener.onItemClick(key);
        }
    }

    private void refreshColors() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            // Relies on every child being a TextView tagged with an Integer key, as the
            // constructor adds them.
            child.setTextColor(((Integer) child.getTag()) == selectedKey ? selectedColor : textColor);
        }
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        setBackgroundColor(primaryColor);
        selectedColor = emphasisColor;
        refreshColors();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
