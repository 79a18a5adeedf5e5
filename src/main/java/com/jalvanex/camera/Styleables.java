package com.jalvanex.camera;

/**
 * Attribute sets of the app's own views (aapt writes no R.styleable for them here).
 */
public final class Styleables {

	public static final class Styleable {
		/** Index 0: filterStyle, the place the filter strip is used in (2 editor, 3 other editors). */
		public static final int[] FilterBarView = { R.attr.filterStyle };
	}
}
