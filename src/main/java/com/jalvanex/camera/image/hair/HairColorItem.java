package com.jalvanex.camera.image.hair;

import com.jalvanex.camera.image.collage.util.BackgroundItem;

/**
 * A hair colour of the list.
 */
public class HairColorItem extends BackgroundItem {

	private final int color;

	public HairColorItem(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
