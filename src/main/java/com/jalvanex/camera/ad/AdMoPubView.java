/*
 * A plain RelativeLayout container that stores a list position for AdPositionHolder and exposes a
 * close button found among its XML-inflated children.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvanex.camera.R;

public class AdMoPubView extends RelativeLayout implements AdPositionHolder {

	private ImageView closeButton;

	public AdMoPubView(Context context) {
		super(context);
	}

	public AdMoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdMoPubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The close button is looked up only here, after XML inflation. A view built with the
	 * Context-only constructor keeps it null, so setCloseListener must be called only on a view
	 * inflated from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		closeButton = (ImageView) findViewById(R.id.g_);
	}

	public void setCloseListener(View.OnClickListener clickListener){
		closeButton.setOnClickListener(clickListener);
	}

	private int position;

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
