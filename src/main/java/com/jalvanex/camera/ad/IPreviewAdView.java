package com.jalvanex.camera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An ad page of the picture screen's pager: shows the held ad of its kind and has a close button.
 */
public abstract class IPreviewAdView extends RelativeLayout implements AdPositionHolder {

    public IPreviewAdView(Context context) {
        super(context);
    }

    public IPreviewAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPreviewAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Binds the held ad; id is the page item's id. */
    public abstract void show(int id);

    /** Set on the page's close button; a page without one has nothing to set it on. */
    public void setCloseListener(View.OnClickListener listener) {
    }
}
