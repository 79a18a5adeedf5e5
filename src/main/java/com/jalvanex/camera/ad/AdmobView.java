/*
 * A RelativeLayout with no behaviour of its own except storing the list position that
 * AdPositionHolder requires. The position is 0 until setPosition is called.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdmobView extends RelativeLayout implements AdPositionHolder {

	public AdmobView(Context context) {
		super(context);
	}

	public AdmobView(Context context, AttributeSet attrs) {
		super(context, attrs);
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

}
