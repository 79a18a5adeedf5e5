package com.jalvanex.camera.image.mirror;

import android.graphics.RectF;

import com.jalvanex.camera.image.collage.templet.ClassicTemplet;

import java.util.ArrayList;

/**
 * Mirror layouts: every cell shows the same photo, and the collage view in mirror mode flips the
 * cells after the first (left/right halves, top/bottom halves, four quarters).
 */
public class CollageTempletRegistry {

	public static final ArrayList<ClassicTemplet> TEMPLETS = new ArrayList<ClassicTemplet>();

	static {
		TEMPLETS.add(new ClassicTemplet(new RectF(0, 0, 0.5f, 1), new RectF(0.5f, 0, 1, 1)));
		TEMPLETS.add(new ClassicTemplet(new RectF(0, 0, 1, 0.5f), new RectF(0, 0.5f, 1, 1)));
		TEMPLETS.add(new ClassicTemplet(new RectF(0, 0, 0.5f, 0.5f), new RectF(0.5f, 0, 1, 0.5f),
				new RectF(0, 0.5f, 0.5f, 1), new RectF(0.5f, 0.5f, 1, 1)));
	}
}
