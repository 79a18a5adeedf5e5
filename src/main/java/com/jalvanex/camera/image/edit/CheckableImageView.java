/*
 * Tracks a checked flag and swaps between two supplied drawables to match it, also copying the
 * flag into the view's selected state.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Tab icon with a checked state; it shows the checked drawable while checked.
 */
public class CheckableImageView extends ImageView {

	private boolean checked;
	private Drawable normalDrawable, checkedDrawable;

	public CheckableImageView(Context context) {
		this(context, null);
	}

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// Copying the flag into the selected state lets state-based drawables react too.
		setSelected(checked);
		updateImage();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setThemeImageDrawable(Drawable normal, Drawable checked) {
		normalDrawable = normal;
		checkedDrawable = checked;
		updateImage();
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
		updateImage();
	}

	private void updateImage() {
		Drawable d = checked ? checkedDrawable : normalDrawable;
		// If the drawable for the current state has not been supplied, the current image stays.
		if (d != null) {
			setImageDrawable(d);
		}
	}
}
