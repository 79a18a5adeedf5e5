/*
 * Lays out a horizontal row of equal-width text buttons and keeps one index as selected.
 * Subclasses call addButtons from their own setup and handle taps in onButtonClick; select marks
 * the button at that index, unmarks the rest, and with -1 clears them all. Until addButtons runs
 * the button array is empty, so select and doColorUIChange do nothing.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;

/**
 * Base of the simple tool bars: a row of labelled buttons, one of them selected.
 */
abstract class ToolBarView extends LinearLayout {

	private TextView[] buttons = new TextView[0];
	protected int selected = -1;

	ToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/** Builds one button per label; taps call onButtonClick(index). */
	protected void addButtons(int... labelResIds) {
		// Calling again replaces the previous buttons rather than adding to them.
		removeAllViews();
		buttons = new TextView[labelResIds.length];
		for (int i = 0; i < labelResIds.length; i++) {
			final int index = i;
			TextView button = new TextView(getContext());
			button.setText(labelResIds[i]);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(getResources().getColor(R.color.image_edit_sencond_text_color));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClick(index);
				}
			});
			// Zero width with weight 1 gives each button an equal share of the row.
			addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			buttons[i] = button;
		}
	}

	protected void select(int index) {
		selected = index;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelected(i == index);
		}
	}

	protected abstract void onButtonClick(int index);

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		for (TextView button : buttons) {
			// The selected-state entry must come before the empty state set, which matches any
			// state; a selected button shows emphasisColor, the others the bar's text colour.
			button.setTextColor(new android.content.res.ColorStateList(new int[][] {
					new int[] { android.R.attr.state_selected }, new int[0] },
					new int[] { emphasisColor, getResources().getColor(R.color.image_edit_sencond_text_color) }));
		}
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		setBackgroundResource(R.drawable.image_edit_sencond_bg);
	}
}
