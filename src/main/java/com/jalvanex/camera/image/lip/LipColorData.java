/*
 * Makes a new list on each call, with one LipColorItem per COLORS row in order: the row's first
 * value is the centre colour and the second is the gap.
 */
package com.jalvanex.camera.image.lip;

import com.jalvanex.camera.image.collage.util.BackgroundItem;

import java.util.ArrayList;

/**
 * The lipstick colours offered.
 */
public class LipColorData {

	private static final int[][] COLORS = { { 0xFFC2185B, 60 }, { 0xFFE53935, 60 }, { 0xFFAD1457, 50 },
			{ 0xFFFF7043, 70 }, { 0xFFF48FB1, 70 }, { 0xFF880E4F, 40 }, { 0xFF6D1B1B, 40 } };

	public static ArrayList<BackgroundItem> getItems() {
		ArrayList<BackgroundItem> items = new ArrayList<BackgroundItem>();
		for (int[] c : COLORS) {
			items.add(new LipColorItem(c[0], c[1]));
		}
		return items;
	}
}
