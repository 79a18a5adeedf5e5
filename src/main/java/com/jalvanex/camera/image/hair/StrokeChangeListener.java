package com.jalvanex.camera.image.hair;

/**
 * Told how many strokes a brush view holds after each change.
 */
public interface StrokeChangeListener {
	void onStrokeChanged(int stroke);
}
