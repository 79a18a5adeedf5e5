/*
 * Supplies the views of a horizontal filter strip from a list of FilterInfo. Each non-store item
 * shows a thumbnail made by running its filter over a downscaled base bitmap, cached by filter
 * name until the base bitmap changes or destroy runs; the store item shows a drawable with or
 * without a "new" mark. The current index drives highlighting: its label takes the emphasis colour
 * and its view is selected. The strip is captured from getView's parent, so scrollToCurrent has an
 * effect only after the strip has asked for a view.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.ui.HorizontalListView;
import com.jalvanex.camera.utils.AppSettings;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The filter strip's items: a thumbnail of the base bitmap through each filter (when there is a
 * base bitmap) and the filter's name; the store entry shows a "new" mark until it is tapped.
 */
public class FilterAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<FilterInfo> filters;
	private final int style;
	private int current;
	private Bitmap baseBitmap;
	/**
	 * Keyed by FilterInfo name, so two entries with the same name share one thumbnail.
	 */
	private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();
	private boolean showNewMark = true;
	private int primaryColor = 0xFF2B2B2B, emphasisColor = 0xFF30C3A6;
	private HorizontalListView listView;

	/** style: where the strip is used (1 camera, 2 and 3 editors). */
	public FilterAdapter(Context context, ArrayList<FilterInfo> filters, int style) {
		this.context = context;
		this.filters = filters;
		this.style = style;
		// Starts on the Original entry, whose index depends on the layout setting.
		current = originalPosition();
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public FilterInfo getFilterInfo(int position) {
		return filters.get(position);
	}

	/**
	 * current is not changed here.
	 */
	public void setData(ArrayList<FilterInfo> filters) {
		this.filters = filters;
		notifyDataSetChanged();
	}

	public void setBaseBitmap(Bitmap baseBitmap) {
		// Cached thumbnails came from the old base bitmap, so they are recycled and dropped;
		// notifyDataSetChanged then makes getView build new ones.
		this.baseBitmap = baseBitmap;
		clearThumbnails();
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return current;
	}

	public void setCurrent(int position) {
		// No redraw is requested; call notifyDataSetChanged or select for the highlight to move.
		current = position;
	}

	/** Scrolls the strip showing this adapter to the current item. */
	public void scrollToCurrent() {
		if (listView != null) {
			listView.setSelection(current);
		}
	}

	/** Highlights the tapped item. */
	public void select(int position, View view) {
		current = position;
		notifyDataSetChanged();
	}

	/** A tap on the store entry: its "new" mark goes away. */
	public void clickStoreItem(View view) {
		hideNewMark();
	}

	public void setSelectedView(View view) {
		notifyDataSetChanged();
	}

	public void hideNewMark() {
		showNewMark = false;
		notifyDataSetChanged();
	}

	/** Back to "Original" at the start of the list. */
	public void reset(HorizontalListView listView) {
		current = originalPosition();
		// Uses the list passed in rather than the captured one, so this works before any getView
		// call.
		listView.setSelection(current);
		notifyDataSetChanged();
	}

	public void applyColors(int primaryColor, int emphasisColor) {
		this.primaryColor = primaryColor;
		this.emphasisColor = emphasisColor;
		notifyDataSetChanged();
	}

	public void destroy() {
		clearThumbnails();
	}

	private void clearThumbnails() {
		for (Bitmap b : thumbnails.values()) {
			// These bitmaps may still be shown by items of the strip, so a redraw with new ones
			// must follow before those items draw again.
			b.recycle();
		}
		thumbnails.clear();
	}

	private Bitmap getThumbnail(FilterInfo info, int size) {
		Bitmap thumb = thumbnails.get(info.getName());
		// Nothing is made or cached while there is no usable base bitmap, so a later call retries
		// once one is set.
		if (thumb == null && baseBitmap != null && !baseBitmap.isRecycled()) {
			// Fits the longer side to size: a 4000x3000 base with size 192 gives scale 0.048 and a
			// 192x144 thumbnail; Math.max(1, ...) keeps a very thin image from scaling to zero
			// pixels.
			float scale = (float) size / Math.max(baseBitmap.getWidth(), baseBitmap.getHeight());
			Bitmap small = Bitmap.createScaledBitmap(baseBitmap, Math.max(1, (int) (baseBitmap.getWidth() * scale)),
					Math.max(1, (int) (baseBitmap.getHeight() * scale)), true);
			GPUImageFilter filter = FilterLoader.createFilter(context, info);
			thumb = filter.apply(small);
			// Each thumbnail uses its own filter instance, released right after use.
			FilterLoader.releaseFilter(filter);
			// createScaledBitmap can return the source itself when no scaling is needed, and the
			// base bitmap must not be recycled here.
			if (small != baseBitmap) {
				small.recycle();
			}
			thumbnails.put(info.getName(), thumb);
		}
		return thumb;
	}

	private boolean isStoreItem(FilterInfo info) {
		return FilterLoader.STORE.equals(info.getName());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Remembered for scrollToCurrent.
		if (parent instanceof HorizontalListView) {
			listView = (HorizontalListView) parent;
		}
		// Items are 64dp wide with a 48dp image (three quarters); at density 2 that is 128 px and
		// 96 px.
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		LinearLayout item;
		ImageView image;
		TextView name;
		// A reused item is read by child position, image at 0 and name at 1, matching the order
		// they are added below.
		if (convertView instanceof LinearLayout) {
			item = (LinearLayout) convertView;
			image = (ImageView) item.getChildAt(0);
			name = (TextView) item.getChildAt(1);
		} else {
			item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			item.setLayoutParams(new AbsListView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(image, new LinearLayout.LayoutParams(size * 3 / 4, size * 3 / 4));
			name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setSingleLine(true);
			name.setTextSize(11);
			item.addView(name);
		}
		FilterInfo info = filters.get(position);
		if (isStoreItem(info)) {
			image.setImageResource(showNewMark ? R.drawable.editor_filter_store_new : R.drawable.editor_filter_store);
		} else {
			Bitmap thumb = getThumbnail(info, size);
			if (thumb != null) {
				image.setImageBitmap(thumb);
			} else {
				image.setImageDrawable(null);
				image.setBackgroundColor(primaryColor);
			}
		}
		// A display name of 0 means no string resource, so the raw name is shown instead.
		if (info.getDisplayName() != 0) {
			name.setText(info.getDisplayName());
		} else {
			name.setText(info.getName());
		}
		// Unselected labels are white; only the current one uses emphasisColor.
		name.setTextColor(position == current ? emphasisColor : 0xFFFFFFFF);
		item.setSelected(position == current);
		return item;
	}

	/** Where "Original" sits: first in the new layout, after the store entry in the old. */
	private static int originalPosition() {
		return AppSettings.isNewFilterLayout() ? 0 : 1;
	}
}
