/*
 * Shows a full-size overlay of one gallery item for a long press and removes it on request. show
 * first hides any earlier overlay, then adds a dimmed, fit-centred ImageView covering the given
 * layout. hide removes it and forgets both references, so the two calls may repeat in any order.
 */
package com.jalvanex.camera.gallery.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvanex.camera.gallery.common.GalleryItem;
import com.jalvanex.camera.gallery.common.ThumbnailBean;
import com.jalvanex.camera.gallery.util.BitmapCacheManager;

/**
 * The long-press peek of the gallery: the item's picture over the whole grid until released.
 */
public class ImagePreviewer {

    private ViewGroup layout;
    private ImageView view;

    public void show(Activity activity, ViewGroup layout, GalleryItem item, ThumbnailBean bean, RectF src,
                     Bitmap bitmap, Object extra, boolean isPrivate, boolean animate) {
        // Keeps only one overlay at a time.
        hide();
        this.layout = layout;
        view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setBackgroundColor(0xCC000000);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        // Private items show only the passed bitmap; other items also load the cached thumbnail,
        // by path and rotation, in the background.
        if (!isPrivate) {
            BitmapCacheManager.getInstance().loadBitmap(bean.getPath(), bean.getDegree(), view, true);
        }
        layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (layout != null && view != null) {
            layout.removeView(view);
        }
        layout = null;
        view = null;
    }
}
