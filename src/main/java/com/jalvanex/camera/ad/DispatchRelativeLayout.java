/*
 * A RelativeLayout that treats a short tap anywhere in it as its own click. dispatchTouchEvent
 * records each press and measures how far the release moved. If the release is within the system
 * touch slop, it calls performClick and hides that release from the children. Drags and other
 * events reach the children as usual.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class DispatchRelativeLayout extends RelativeLayout {

	public DispatchRelativeLayout(Context context){
		super(context);
	}

	public DispatchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DispatchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Each new press resets consumed and starts tracking, and children still receive the press
		// itself.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			consumed = false;
			tracking = true;
			downTime = System.currentTimeMillis();
			downX = event.getX();
			downY = event.getY();
		}else if(event.getAction() == MotionEvent.ACTION_UP && tracking){
			float x = event.getX();
			float y = event.getY();
			float offsetX = x - downX;
			float offsetY = y - downY;
			// Euclidean distance between press and release. For example, (200, 50) to (206, 58)
			// gives sqrt(36 + 64) = 10 px, which is under a 24 px slop, so it counts as a click.
			double offset = Math.sqrt(offsetX*offsetX + offsetY*offsetY);
			// a release within the touch slop counts as a click on the whole layout
			if(offset < ViewConfiguration.get(getContext()).getScaledTouchSlop()){
				performClick();
				consumed = true;
				tracking = false;
				downTime = 0l;
				downX = 0.0f;
				downY = 0.0f;
				handled = true;
				return handled;
			}
		}else if(consumed){
			// Once a tap has been turned into a click, events are swallowed until the next press
			// clears consumed.
			handled = true;
			return handled;
		}
		handled = super.dispatchTouchEvent(event);
		return handled;
	}

	long downTime;
	boolean tracking = false;
	boolean consumed = false;
	float downX;
	float downY;
}
