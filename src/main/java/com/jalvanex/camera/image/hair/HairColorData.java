/*
 * Makes a new list on each call, with one HairColorItem per COLORS value in array order.
 */
package com.jalvanex.camera.image.hair;

import com.jalvanex.camera.image.collage.util.BackgroundItem;

import java.util.ArrayList;

/**
 * The hair colours offered.
 */
public class HairColorData {

	private static final int[] COLORS = { 0xFF8B4513, 0xFFB5651D, 0xFFE6BE8A, 0xFF800020,
			0xFFB22222, 0xFF4B0082, 0xFF1E90FF, 0xFF2E8B57, 0xFF696969 };

	public static ArrayList<BackgroundItem> getItems() {
		ArrayList<BackgroundItem> items = new ArrayList<BackgroundItem>();
		for (int c : COLORS) {
			items.add(new HairColorItem(c));
		}
		return items;
	}
}
