/*
 * Holds one gallery grid item as a mutable bean. GalleryItem reads its path, degree and type to
 * load and colour the cell, and reads checked to dim it. The private-box code passes the same
 * kinds of values when it stores items.
 */
package com.jalvanex.camera.gallery.common;

import android.net.Uri;

/**
 * One grid item of the gallery.
 */
public class ThumbnailBean {

    private String path;
    /**
     * Used as the item's date, with no unit fixed by this class.
     */
    private long date;
    /**
     * Selection state. GalleryItem.refreshChecked turns it into opacity, but only when called.
     */
    private boolean checked;
    private Uri uri;
    /**
     * Rotation handed to the bitmap loader together with the path.
     */
    private int degree;
    /**
     * Media type code, which MediaTypes.isVideo tests.
     */
    private int type;

    /**
     * Leaves every field at its default: null path and uri, 0 date, degree and type, and
     * unchecked.
     */
    public ThumbnailBean() {
    }

    public ThumbnailBean(String path, long date, boolean checked, Uri uri, int degree, int type) {
        this.path = path;
        this.date = date;
        this.checked = checked;
        this.uri = uri;
        this.degree = degree;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
