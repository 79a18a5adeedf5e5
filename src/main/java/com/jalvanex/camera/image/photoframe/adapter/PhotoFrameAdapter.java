package com.jalvanex.camera.image.photoframe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.BaseAdapter;

import com.jalvanex.camera.R;

/**
 * The photo frames offered; the selected one is highlighted.
 */
public class PhotoFrameAdapter extends BaseAdapter {

	private static final int[] FRAMES = { R.drawable.frame_m, R.drawable.editor_frame_2,
			R.drawable.editor_frame_3 };

	private final Context context;
	private int selectedPosition;
	private int highlightColor = 0xFF30C3A6;

	/** type: which set of frames; there is one set. */
	public PhotoFrameAdapter(Context context, int type) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return FRAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return FRAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A new drawable of the frame (the caller scales it and may drop its callback). */
	public Drawable getFrame(int position) {
		return context.getResources().getDrawable(FRAMES[position]).mutate();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new AbsListView.LayoutParams(size, size));
		view.setImageResource(FRAMES[position]);
		view.setBackgroundColor(position == selectedPosition ? highlightColor : 0);
		return view;
	}

	public void select(int position, View view) {
		setSelectedPosition(position);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/** destroy: the editor is closing; otherwise only the selection is reset. */
	public void destroy(boolean destroy) {
		selectedPosition = 0;
		notifyDataSetChanged();
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		highlightColor = emphasisColor;
		notifyDataSetChanged();
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		notifyDataSetChanged();
	}
}
