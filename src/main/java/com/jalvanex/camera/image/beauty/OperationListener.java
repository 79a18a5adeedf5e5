package com.jalvanex.camera.image.beauty;

/**
 * Told how many edits a beauty view holds after each change.
 */
public interface OperationListener {
	void onOperationChanged(int operationCount);
}
