package com.jalvanex.camera;

import android.graphics.Bitmap;

/**
 * Hands one bitmap from a screen to the screen it starts, where it is too big for an Intent.
 */
public class SharedImageStore {
    private static final SharedImageStore INSTANCE = new SharedImageStore();
    private Bitmap bitmap;

    public static SharedImageStore getInstance() {
        return INSTANCE;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
