package com.jalvanex.camera.image.emoji;

/**
 * Told when the sticker packages have been read.
 */
public interface StickerLoadListener {
	void onLoadFinish();
}
