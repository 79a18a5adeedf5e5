/*
 * Fixes the slider range at 0..100, which Color_view's onProgressChanged turns into a brush width
 * of 5 to 65 dp.
 */
package com.jalvanex.camera.image.hair;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Brush size slider (0..100).
 */
public class CustomSizeSeekBar extends SeekBar {

	public CustomSizeSeekBar(Context context) {
		this(context, null);
	}

	public CustomSizeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
	}
}
