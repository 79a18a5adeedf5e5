/*
 * Each page holds a full-size display layout with one centred FIT_CENTER image view. Subclasses
 * add their own content and reach these through getDisplayLayout and getDisplayView. loadDiskCache
 * fills the view from a BitmapCache. The page's pager position is stored and read through the
 * AdPositionHolder getter and setter.
 */
package com.jalvanex.camera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdPositionHolder;
import com.jalvanex.camera.gallery.util.BitmapCache;

/**
 * Base of the preview pager's pages: a display layout holding the thumbnail view (id ir), and the
 * page's position in the pager.
 */
public class PreviewPageView extends RelativeLayout implements ThumbnailHolder, AdPositionHolder {

    private final RelativeLayout displayLayout;
    private final ImageView displayView;
    private int position;

    public PreviewPageView(Context context) {
        super(context);
        displayLayout = new RelativeLayout(context);
        addView(displayLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        displayView = new ImageView(context);
        displayView.setId(R.id.ir);
        displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        displayLayout.addView(displayView, lp);
    }

    public RelativeLayout getDisplayLayout() {
        return displayLayout;
    }

    @Override
    public ImageView getDisplayView() {
        return displayView;
    }

    /** Pads the display layout's bottom by the given dimension resource. */
    public void setDisplayLayoutPaddingBottom(int dimenRes) {
        // Only the bottom padding changes, set to the dimension resource converted to pixels; the
        // other sides keep their current values.
        displayLayout.setPadding(displayLayout.getPaddingLeft(), displayLayout.getPaddingTop(),
                displayLayout.getPaddingRight(), getResources().getDimensionPixelSize(dimenRes));
    }

    @Override
    public void loadDiskCache(BitmapCache cache, String path, ImageLoadCallback callback) {
        // A missing bitmap leaves the current picture in place, but the callback still runs, so
        // callers learn that the load ended either way.
        Bitmap bitmap = cache.load(path);
        if (bitmap != null) {
            // Resets the scale type before showing the cached bitmap.
            displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            displayView.setImageBitmap(bitmap);
        }
        if (callback != null) {
            callback.onLoaded();
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }
}
