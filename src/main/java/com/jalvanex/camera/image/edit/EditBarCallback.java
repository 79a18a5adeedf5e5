package com.jalvanex.camera.image.edit;

/**
 * Told when an edit bar's preview is confirmed or cancelled.
 */
public interface EditBarCallback {
	void onConfirm();

	void onCancel();
}
