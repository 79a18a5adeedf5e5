package com.jalvanex.camera.theme;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the themed screens. Only the default theme exists: theme resources are the app's own,
 * and a missing one falls back to the given default.
 */
public class CustomThemeActivity extends AppCompatActivity {

	private static final int DEFAULT_PRIMARY_COLOR = 0xFF2B2B2B;
	private static final int DEFAULT_EMPHASIS_COLOR = 0xFF30C3A6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public Drawable getThemeDrawable(int resId) {
		return getResources().getDrawable(resId);
	}

	public Drawable getThemeDrawable(int resId, int defaultResId) {
		try {
			return getResources().getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			return getResources().getDrawable(defaultResId);
		}
	}

	public int getThemeColor(int resId) {
		return getResources().getColor(resId);
	}

	public int getThemeColor(int resId, int defaultResId) {
		try {
			return getResources().getColor(resId);
		} catch (Resources.NotFoundException e) {
			return getResources().getColor(defaultResId);
		}
	}

	public int getPrimaryColor() {
		return DEFAULT_PRIMARY_COLOR;
	}

	public int getEmphasisColor() {
		return DEFAULT_EMPHASIS_COLOR;
	}

	public boolean isDefaultTheme() {
		return true;
	}

	/** Subclasses re-apply theme drawables to their views. */
	public void onThemeChanged() {
	}

	/** Subclasses re-apply the primary/emphasis colours to their views. */
	public void onColorChanged() {
	}

	/** Called when ThemeManager applies another theme: the screens re-skin themselves. */
	public void onCurrentThemeUpdated(String packageName) {
		onThemeChanged();
	}

	/** Resource packages (themes, stickers) coming and going; subclasses refresh their lists. */
	public void onThemeInstalled(String packageName, boolean isCurrentTheme) {
	}

	public void onThemeUninstalled(String packageName, boolean isCurrentTheme) {
	}

	public void onStickerInstalled(String packageName, boolean isPlugedIn) {
	}

	public void onStickerUninstalled(String packageName, boolean isPlugedIn) {
	}
}
