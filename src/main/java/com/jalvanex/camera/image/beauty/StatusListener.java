package com.jalvanex.camera.image.beauty;

/**
 * Told whether a beauty view's image differs from its original.
 */
public interface StatusListener {
	void onStatusChanged(boolean status);
}
