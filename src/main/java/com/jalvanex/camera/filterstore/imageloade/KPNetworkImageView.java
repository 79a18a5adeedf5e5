/*
 * Wraps Glide so that the view is given a URL and shows its bitmap. The default image serves as
 * Glide's placeholder and as the image for a null URL, and the error image shows on failure. An
 * optional listener sees each bitmap first and may keep it from being shown.
 */
package com.jalvanex.camera.filterstore.imageloade;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * An ImageView that shows the image at a URL (loaded by Glide), or its default image while there
 * is none.
 */
public class KPNetworkImageView extends ImageView {
    /**
     * Resource ids are 0 until set, and a 0 default skips setting an image for a null URL.
     */
    private int defaultImageResId;
    private int errorImageResId;
    private ImageLoadedListener imageLoadedListener;

    public KPNetworkImageView(Context context) {
        super(context);
    }

    public KPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    public void setImageLoadedListener(ImageLoadedListener listener) {
        imageLoadedListener = listener;
    }

    public void setImageUrl(String url) {
        if (url == null) {
            // Cancels any request still running for this view, so a late result cannot replace the
            // default.
            Glide.clear(this);
            if (defaultImageResId != 0) {
                setImageResource(defaultImageResId);
            }
            return;
        }
        // The custom target routes each bitmap through the listener before it reaches the view.
        Glide.with(getContext()).load(url).asBitmap().placeholder(defaultImageResId).error(errorImageResId)
                .into(new BitmapImageViewTarget(this) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        if (imageLoadedListener == null || !imageLoadedListener.onImageLoaded(bitmap)) {
                            // The base target puts the bitmap in the view; it is skipped when the
                            // listener returned true.
                            super.onResourceReady(bitmap, animation);
                        }
                    }
                });
    }

    /** Hears each loaded bitmap first; returning true means it was handled and is not shown. */
    public interface ImageLoadedListener {
        boolean onImageLoaded(Bitmap bitmap);
    }
}
