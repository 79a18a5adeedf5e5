/*
 * Maps four buttons onto a RotationImageView: index 0 turns it by -90, index 1 by 90, and 2 and 3
 * call flip with true and false, following the label order init passes. No button stays selected
 * after a tap, and setRotationImageView must be called before any tap.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.rotate.RotationImageView;

/**
 * Rotate tool: turn left or right by 90 degrees, flip horizontally or vertically.
 */
public class RotateBarView extends ToolBarView {

	private RotationImageView rotationImageView;

	public RotateBarView(Context context) {
		this(context, null);
	}

	public RotateBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotationImageView(RotationImageView view) {
		rotationImageView = view;
	}

	public void init() {
		addButtons(R.string.editor_rotate_left, R.string.editor_rotate_right,
				R.string.editor_flip_horizontal, R.string.editor_flip_vertical);
	}

	@Override
	protected void onButtonClick(int index) {
		if (index == 0) {
			rotationImageView.rotate(-90);
		} else if (index == 1) {
			rotationImageView.rotate(90);
		} else {
			rotationImageView.flip(index == 2);
		}
	}

	/** Back to the image as it was handed in. */
	public void restore() {
		if (rotationImageView != null) {
			rotationImageView.reset();
		}
	}
}
