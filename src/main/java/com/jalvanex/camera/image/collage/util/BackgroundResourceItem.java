package com.jalvanex.camera.image.collage.util;

/**
 * A background given as a drawable resource.
 */
public class BackgroundResourceItem extends BackgroundItem {
    private final int resId;

    public BackgroundResourceItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
