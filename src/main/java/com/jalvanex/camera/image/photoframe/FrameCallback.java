package com.jalvanex.camera.image.photoframe;

import android.graphics.drawable.Drawable;

/**
 * Told which frame was picked.
 */
public interface FrameCallback {
	void onFrameSelected(Drawable frameDrawable);
}
