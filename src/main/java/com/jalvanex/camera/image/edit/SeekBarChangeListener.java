/*
 * Callbacks a CustomNumSeekBar sends when a touch starts, when it ends and on each progress
 * change.
 */
package com.jalvanex.camera.image.edit;

/**
 * Listener of a CustomNumSeekBar.
 */
public interface SeekBarChangeListener {
	void onStartTrackingTouch(CustomNumSeekBar seekBar);

	void onStopTrackingTouch(CustomNumSeekBar seekBar);

	void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser);
}
