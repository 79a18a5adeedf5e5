/*
 * Describes an image to share by id, content Uri, file path and name, and checks whether it
 * matches a given id and Uri.
 */
package com.jalvanex.camera.image.shareimage;

import android.net.Uri;

public class ShareImageInfo {
    private int id = -1;
    private Uri uri = null;
    private String path = null;
    private String name = null;

    /**
     * With the defaults (id -1 and null fields) this always returns false, so all four fields must
     * be set.
     */
    public boolean matches(int id, Uri uri) {
        return (this.id == id && this.uri != null && this.uri.equals(uri) && this.path != null &&
                this.name != null);
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
