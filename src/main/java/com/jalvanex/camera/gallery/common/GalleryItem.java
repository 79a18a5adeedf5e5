/*
 * Draws one grid cell for a ThumbnailBean. bind stores the bean, paints a placeholder colour and
 * asks the shared BitmapCacheManager for the picture. refreshChecked reads the bean's checked flag
 * to set the cell's opacity.
 */
package com.jalvanex.camera.gallery.common;

import android.content.Context;
import android.widget.ImageView;

import com.jalvanex.camera.gallery.util.BitmapCacheManager;
import com.jalvanex.camera.image.MediaTypes;

/**
 * One cell of the gallery grid: the thumbnail of a ThumbnailBean, dimmed while checked.
 */
public class GalleryItem extends ImageView {

    private ThumbnailBean bean;

    public GalleryItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void bind(ThumbnailBean bean) {
        this.bean = bean;
        // Clears the drawable first so that a rebound cell does not keep the previous item's
        // picture.
        setImageDrawable(null);
        // The placeholder colour for videos differs from the one for pictures.
        setBackgroundColor(MediaTypes.isVideo(bean.getType()) ? 0xFF35506B : 0xFF444444);
        BitmapCacheManager.getInstance().loadBitmap(bean.getPath(), bean.getDegree(), this, true);
        refreshChecked();
    }

    public ThumbnailBean getBean() {
        return bean;
    }

    public void refreshChecked() {
        // A checked bean shows at half opacity. An unbound cell (null bean) stays fully opaque.
        setAlpha(bean != null && bean.isChecked() ? 0.5f : 1f);
    }
}
