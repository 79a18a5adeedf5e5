/*
 * Builds each swatch as a plain View, 40 dp square, with an oval GradientDrawable. A HairColorItem
 * supplies getColor, a LipColorItem supplies getCenter, and any other item gives 0. The swatch at
 * selectedPosition gets a 3 dp ring in ringColor. The select and theme methods call
 * notifyDataSetChanged, so shown swatches are rebound.
 */
package com.jalvanex.camera.image.hair;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.jalvanex.camera.image.collage.util.BackgroundItem;
import com.jalvanex.camera.image.lip.LipColorItem;

import java.util.ArrayList;

/**
 * Swatches of a colour list (hair or lip colours); the selected one has a ring.
 */
public class HairColorAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<BackgroundItem> items;
	/**
	 * Starts at 0, so the first swatch has the ring until another is chosen.
	 */
	private int selectedPosition;
	private int ringColor = 0xFF30C3A6;

	public HairColorAdapter(Context context, ArrayList<BackgroundItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public BackgroundItem getColorItem(int position) {
		// Out-of-range positions give null here, unlike getItem.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : new View(context);
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		bind(view, position);
		return view;
	}

	private void bind(View view, int position) {
		BackgroundItem item = items.get(position);
		int color = item instanceof HairColorItem ? ((HairColorItem) item).getColor()
				: item instanceof LipColorItem ? ((LipColorItem) item).getCenter() : 0;
		// A new drawable on each bind, so a ring never carries over to a reused view.
		GradientDrawable swatch = new GradientDrawable();
		swatch.setShape(GradientDrawable.OVAL);
		swatch.setColor(color);
		if (position == selectedPosition) {
			swatch.setStroke((int) (3 * context.getResources().getDisplayMetrics().density), ringColor);
		}
		view.setBackgroundDrawable(swatch);
	}

	/** Selects a tapped swatch. */
	public void selectItem(int position, View view) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void selectPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		// Only the emphasis colour is kept, as the ring colour.
		ringColor = emphasisColor;
		notifyDataSetChanged();
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		notifyDataSetChanged();
	}
}
