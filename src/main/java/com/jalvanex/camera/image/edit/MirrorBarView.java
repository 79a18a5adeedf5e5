/*
 * Shows a horizontal list of collage templates for the mirror tool and reports the chosen template
 * to a CollageCallback. onFinishInflate finds the list, and init must be called after it with the
 * templates, the collage style and the callback to build the CollageAdapter and apply the theme. A
 * base bitmap can be given before or after init: it is stored here and passed to the adapter
 * either by init or directly by setBaseBitmap.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.image.collage.adapter.CollageAdapter;
import com.jalvanex.camera.image.collage.templet.ClassicTemplet;
import com.jalvanex.camera.image.collage.util.CollageCallback;
import com.jalvanex.camera.image.collage.util.CollageRatios;
import com.jalvanex.camera.ui.HorizontalListView;

import java.util.ArrayList;

public class MirrorBarView extends RelativeLayout {

	/**
	 * Kept so that a bitmap set before init can still reach the adapter when it is created.
	 */
	private Bitmap baseBitmap;
	private HorizontalListView listView;
	private CollageAdapter adapter;
	private CollageCallback listener;
	
	private ImageEditActivity activity;

	public MirrorBarView(Context context) {
		this(context, null);
	}

	public MirrorBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MirrorBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an ImageEditActivity, or this cast throws.
		activity = (ImageEditActivity) getContext();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (HorizontalListView) findViewById(R.id.a3q);
	}

	/**
	 * Must run after inflation, since listView is looked up in onFinishInflate.
	 */
	public void init(ArrayList<ClassicTemplet> templets, CollageRatios.CollageStyle collageStyle, CollageCallback listener) {
		this.listener = listener;
		adapter = new CollageAdapter(getContext(), templets, collageStyle);
		// Passes on a bitmap that setBaseBitmap stored before the adapter existed.
		if (baseBitmap != null)
			adapter.setBaseBitmap(baseBitmap);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.select(position, view);
				// The callback is optional; without one a tap only moves the highlight.
				if (MirrorBarView.this.listener != null)
					MirrorBarView.this.listener.onTempletSelected(adapter.getTemplet(position));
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
		// Uses primary_color as the second drawable, where the frame and filter bars use
		// main_bg_color.
		setBackgroundDrawable(activity.getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.primary_color));
		if (adapter != null) {
			adapter.doThemeChanged(primaryColor, emphasisColor);
		}
	}

	public void reset() {
		// Requires init to have run, since the adapter is created there.
		adapter.setSelectedPosition(0);
	}
	
	public void setBaseBitmap(Bitmap baseBitmap) {
		this.baseBitmap = baseBitmap;
		// Before init there is no adapter, so the bitmap is only stored here.
		if (adapter != null)
			adapter.setBaseBitmap(baseBitmap);
	}
	
	public Bitmap getBaseBitmap(){
		return baseBitmap;
	}
}
