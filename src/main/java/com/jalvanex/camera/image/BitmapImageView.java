/*
 * A preview page for a still picture or GIF that holds one ZoomImageView sized to fill it.
 * DefaultImageLoader.show reaches that view through getImageView and sets the decoded bitmap on
 * it.
 */
package com.jalvanex.camera.image;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Preview page of a still picture or a GIF.
 */
public class BitmapImageView extends PreviewPageView {

    private final ZoomImageView imageView;

    public BitmapImageView(Context context) {
        super(context);
        imageView = new ZoomImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ZoomImageView getImageView() {
        return imageView;
    }
}
