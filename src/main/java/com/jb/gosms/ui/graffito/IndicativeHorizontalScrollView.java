/*
 * Adds nothing to HorizontalScrollView: both constructors pass straight to the platform's, so it
 * behaves as a plain horizontal scroller.
 */
package com.jb.gosms.ui.graffito;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of a tab row.
 */
public class IndicativeHorizontalScrollView extends HorizontalScrollView {

	public IndicativeHorizontalScrollView(Context context) {
		super(context);
	}

	public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
