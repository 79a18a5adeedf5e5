package com.jalvanex.camera.store.util;

import android.graphics.drawable.Drawable;

/** The tapped item's preview, handed from the store list to the detail screen it opens. */
public class StoreImageHolder {
    public static Drawable previewDrawable;
}
