package com.jalvanex.camera.image.emoji.util;

import java.util.ArrayList;

/**
 * Hands the end of sticker package downloads to the listeners that asked for it.
 */
public class StickerDownloadHelper {

	/** Something that downloads stickers and reports to one listener. */
	public interface DataListenerHost {
		void setDataListener(EmojiDataListener listener);
	}

	private static final ArrayList<EmojiDataListener> LISTENERS = new ArrayList<EmojiDataListener>();

	public static synchronized void addListener(EmojiDataListener listener) {
		LISTENERS.add(listener);
	}

	/** Reports a finished download (success or not) to every listener. */
	public static synchronized void notifyResult(boolean success) {
		for (EmojiDataListener l : new ArrayList<EmojiDataListener>(LISTENERS)) {
			l.onDownloadResult(success);
		}
	}

	/** Drops every listener (the editor is closing). */
	public static synchronized void clear() {
		LISTENERS.clear();
	}
}
