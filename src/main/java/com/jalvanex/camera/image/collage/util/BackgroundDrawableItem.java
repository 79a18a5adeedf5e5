package com.jalvanex.camera.image.collage.util;

import android.graphics.drawable.Drawable;

/**
 * A background given as a drawable (e.g. a plain colour).
 */
public class BackgroundDrawableItem extends BackgroundItem {
    private final Drawable bgDrawable;

    public BackgroundDrawableItem(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }
}
