package com.jalvanex.camera.image.lip;

import com.jalvanex.camera.image.collage.util.BackgroundItem;

/**
 * A lipstick colour: the centre colour, and the gap (0..100) by which the shade follows the
 * lips' own light and dark.
 */
public class LipColorItem extends BackgroundItem {

	private final int center;
	private final int gap;

	public LipColorItem(int center, int gap) {
		this.center = center;
		this.gap = gap;
	}

	public int getCenter() {
		return center;
	}

	public int getGap() {
		return gap;
	}
}
