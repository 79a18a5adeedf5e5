package com.jalvanex.camera.gallery.encrypt;

import android.net.Uri;

public interface UriChangeListener {
	void onUriChanged(Uri oldUri, Uri newUri);
}
