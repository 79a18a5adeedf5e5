package com.jalvanex.camera.gallery.encrypt;

import android.net.Uri;
import android.text.TextUtils;

public final class MediaUris {
	public static final Uri imagesUri = Uri
			.parse("content://com.jalvanex.camera.image.encryptMedia/images");

	public static final Uri imageUri = Uri
			.parse("content://com.jalvanex.camera.image.encryptMedia/image");

	public static final Uri videosUri = Uri
			.parse("content://com.jalvanex.camera.image.encryptMedia/videos");

	public static final Uri videoUri = Uri
			.parse("content://com.jalvanex.camera.image.encryptMedia/video");

	public static boolean isMediaUri(String uri) {
		return TextUtils.isEmpty(uri) ? false : startsWithImageUri(uri)
				|| startsWithVideoUri(uri);
	}

	public static boolean startsWithImageUri(String uri) {
		return uri.startsWith(imageUri.toString());
	}

	public static boolean startsWithVideoUri(String uri) {
		return uri.startsWith(videoUri.toString());
	}
}
