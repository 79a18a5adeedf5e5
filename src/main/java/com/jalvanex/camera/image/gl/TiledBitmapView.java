/*
 * Puts a full-size TileImageView into the PreviewPageView, whose display view holds the thumbnail.
 * setDisplayViewGone lets the caller hide that thumbnail.
 */
package com.jalvanex.camera.image.gl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanex.camera.image.PreviewPageView;

/**
 * Preview page of a large photo: its thumbnail until the TileImageView has decoded it.
 */
public class TiledBitmapView extends PreviewPageView {

    private final TileImageView imageView;

    public TiledBitmapView(Context context) {
        super(context);
        imageView = new TileImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public TileImageView getImageView() {
        return imageView;
    }

    public void setDisplayViewGone() {
        getDisplayView().setVisibility(View.GONE);
    }

    /** Readies the page for reuse. */
    public void recycle() {
        // Cancels any decode and clears both pictures. It shows the display view again and keeps
        // only the display layout's first child, so the page looks new when reused.
        imageView.recycle();
        getDisplayView().setImageDrawable(null);
        getDisplayView().setVisibility(View.VISIBLE);
        getDisplayLayout().removeViews(1, getDisplayLayout().getChildCount() - 1);
    }
}
