/*
 * A horizontal row of equal-width text items built from a builder's labels, with one selected
 * index shown by the selected state and colour. A tap on another item first asks the listener;
 * only if it agrees, or none is set, does the selection move. setCurSelectIndex moves the
 * selection directly and tells the listener only when asked.
 */
package com.jalvanex.camera.image.beauty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of levels of which one is selected (e.g. light / normal / strong). The listener may
 * refuse a tapped level.
 */
public class CustomSeekButton extends LinearLayout {

	public interface SelectedListener {
		/** clickMode: chosen by a tap. Returning false keeps the previous level. */
		boolean onSelected(boolean clickMode, int position);
	}

	public static class SeekButtonBuilder {
		private final ArrayList<String> items = new ArrayList<String>();

		public SeekButtonBuilder addItem(String item) {
			items.add(item);
			return this;
		}
	}

	/**
	 * -1 means nothing is selected, so no item is highlighted until a selection is set.
	 */
	private int curSelectIndex = -1;
	private SelectedListener listener;
	private int textColor = 0xFFFFFFFF, selectedColor = 0xFF30C3A6;

	public CustomSeekButton(Context context) {
		this(context, null);
	}

	public CustomSeekButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void create(SeekButtonBuilder builder) {
		// Rebuilding drops the old items but keeps the selected index; if it is past the new
		// count, no item is highlighted.
		removeAllViews();
		for (int i = 0; i < builder.items.size(); i++) {
			final int index = i;
			TextView item = new TextView(getContext());
			item.setText(builder.items.get(i));
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the item that is already selected does nothing and never reaches the
					// listener.
					if (index != curSelectIndex
							&& (listener == null || listener.onSelected(true, index))) {
						// notify is false because the listener has already been asked through
						// onSelected(true, index).
						setCurSelectIndex(index, false);
					}
				}
			});
			// Width 0 with weight 1 shares the row's width equally among all items.
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		updateItems();
	}

	/** notify: also tell the listener (not as a tap). */
	public void setCurSelectIndex(int index, boolean notify) {
		curSelectIndex = index;
		updateItems();
		if (notify && listener != null) {
			listener.onSelected(false, index);
		}
	}

	public int getCurSelectIndex() {
		return curSelectIndex;
	}

	public void setSelectedListener(SelectedListener listener) {
		this.listener = listener;
	}

	private void updateItems() {
		for (int i = 0; i < getChildCount(); i++) {
			TextView item = (TextView) getChildAt(i);
			item.setSelected(i == curSelectIndex);
			item.setTextColor(i == curSelectIndex ? selectedColor : textColor);
		}
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		selectedColor = emphasisColor;
		updateItems();
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		// Re-applies the stored colours to every item.
		updateItems();
	}
}
