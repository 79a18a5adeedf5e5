/*
 * A strip of numbered, colored squares lets the user pick one of the magazine templates. `init`
 * builds a horizontal list whose adapter reads the shared `templets` list and the `selected`
 * index. A tap records the position, redraws the strip and passes the callback a one-pixel bitmap
 * in the template's color, the position and the ratio. Those bitmaps are made on demand and cached
 * in `backgrounds`. `onDestory` resets the selection and, when asked, drops the cache.
 */
package com.jalvanex.camera.image.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.image.collage.templet.MagazineTemplet;
import com.jalvanex.camera.image.collage.templet.MagazineTempletRegistry;
import com.jalvanex.camera.image.collage.util.MagazineCallback;
import com.jalvanex.camera.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * Strip of the one-photo magazine templates; a tap hands the template's background, index and
 * ratio to the callback.
 */
public class EditMagazineTempletBar extends LinearLayout {

	public AdapterView<?> mListView;
	private EditMagazineCollageRelativeLayout magazineView;
	/**
	 * The list at index 1 of the registry is held by reference, so the strip's count and colors
	 * read that shared list directly.
	 */
	private final ArrayList<MagazineTemplet> templets = MagazineTempletRegistry.TEMPLETS.get(1);
	/**
	 * Index i holds a 1x1 bitmap of template i's background color. It is filled in order by
	 * `getBackground` and emptied by `onDestory(true)`.
	 */
	private final ArrayList<Bitmap> backgrounds = new ArrayList<Bitmap>();
	/**
	 * -1 means nothing is picked, so no number is drawn in the highlight color.
	 */
	private int selected = -1;

	public EditMagazineTempletBar(Context context) {
		this(context, null);
	}

	public EditMagazineTempletBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMagazineView(EditMagazineCollageRelativeLayout view) {
		magazineView = view;
	}

	/**
	 * Each call adds a new list to the bar and replaces `mListView`, so it is meant to run once.
	 */
	public void init(final MagazineCallback callback) {
		HorizontalListView list = new HorizontalListView(getContext());
		final Adapter adapter = new Adapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				// Redrawing before the callback runs gives the tapped number the highlight color
				// and returns the previous one to white.
				adapter.notifyDataSetChanged();
				MagazineTemplet t = templets.get(position);
				callback.onTempletSelected(getBackground(position), position, t.getRatio());
			}
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (72 * getResources().getDisplayMetrics().density)));
		mListView = list;
	}

	private Bitmap getBackground(int position) {
		// The cache is filled from its current size up to the position. With an empty cache, a tap
		// on position 3 creates bitmaps for 0, 1, 2 and 3, so later taps on lower positions reuse
		// them.
		while (backgrounds.size() <= position) {
			Bitmap bg = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			bg.eraseColor(templets.get(backgrounds.size()).getBgColor());
			backgrounds.add(bg);
		}
		return backgrounds.get(position);
	}

	/** destroy: the editor is closing; otherwise only the selection is dropped. */
	public void onDestory(boolean destroy) {
		// Without `destroy` the cached bitmaps are kept for the next session. Only the highlight
		// is dropped.
		selected = -1;
		if (destroy) {
			backgrounds.clear();
		}
	}

	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return templets.size();
		}

		@Override
		public Object getItem(int position) {
			return templets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled `TextView` is reused and fully reset below, since it may still carry
			// another row's color and text.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
			int size = (int) (64 * getResources().getDisplayMetrics().density);
			view.setLayoutParams(new AbsListView.LayoutParams(size, size));
			view.setGravity(Gravity.CENTER);
			view.setBackgroundColor(templets.get(position).getBgColor());
			view.setText(String.valueOf(position + 1));
			view.setTextColor(position == selected ? 0xFF30C3A6 : 0xFFFFFFFF);
			return view;
		}
	}
}
