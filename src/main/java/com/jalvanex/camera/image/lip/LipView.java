package com.jalvanex.camera.image.lip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.jalvanex.camera.image.hair.Color_view;

/**
 * Lipstick brush: the hair brush with a lip colour given as centre colour and gap (how strongly
 * the colour covers, 0..100).
 */
public class LipView extends Color_view {

	private int gap;

	public LipView(Context context) {
		this(context, null);
	}

	public LipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void create(Bitmap src, int center, int gap) {
		this.color = center;
		this.gap = gap;
		start(src);
	}

	public void changeColor(int center, int gap) {
		this.color = center;
		this.gap = gap;
		refreshEffect();
	}

	@Override
	protected Bitmap makeEffect(Bitmap src) {
		return tint(src, color, 0.4f + gap / 200f);
	}
}
