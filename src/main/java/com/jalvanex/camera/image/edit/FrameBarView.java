/*
 * Shows a horizontal list of photo frames and reports the chosen frame to a FrameCallback.
 * onFinishInflate only finds the list; init must be called after that to create the
 * PhotoFrameAdapter, attach the click handler and apply the host activity's theme. reset and
 * onDestory act on the adapter, so they depend on init as well.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.photoframe.FrameCallback;
import com.jalvanex.camera.image.photoframe.adapter.PhotoFrameAdapter;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.ui.HorizontalListView;

public class FrameBarView extends FrameLayout {

	private HorizontalListView listView;
	private PhotoFrameAdapter adapter;
	private FrameCallback listener;
	private CustomThemeActivity activity;

	public FrameBarView(Context context) {
		this(context, null);
	}

	public FrameBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FrameBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be a CustomThemeActivity, or this cast throws.
		activity = (CustomThemeActivity) getContext();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (HorizontalListView) findViewById(R.id.a3o);
	}

	/**
	 * Must run after inflation, since listView is looked up in onFinishInflate.
	 */
	public void init(FrameCallback listener) {
		this.listener = listener;
		adapter = new PhotoFrameAdapter(getContext(), 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.select(position, view);
				// The callback is optional; without one a tap only moves the highlight.
				if (FrameBarView.this.listener != null)
					FrameBarView.this.listener.onFrameSelected(adapter.getFrame(position));
			}
		});
		doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
		// Colour changes are pushed to the adapter only under the default theme.
		if (activity.isDefaultTheme()) {
			doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
		}
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		if (adapter != null) {
			adapter.doColorUIChange(primaryColor, emphasisColor);
		}
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		setBackgroundDrawable(activity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
		if (adapter != null) {
			adapter.doThemeChanged(primaryColor, emphasisColor);
		}
	}

	public void reset() {
		// Requires init to have run, since the adapter is created there.
		adapter.setSelectedPosition(0);
	}

	public void onDestory(boolean destory) {
		if (adapter != null)
			adapter.destroy(destory);
	}
}
