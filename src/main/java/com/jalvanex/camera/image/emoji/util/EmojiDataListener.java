package com.jalvanex.camera.image.emoji.util;

/**
 * Told when a sticker package download ends.
 */
public interface EmojiDataListener {
	void onDownloadResult(boolean bSuccess);
}
