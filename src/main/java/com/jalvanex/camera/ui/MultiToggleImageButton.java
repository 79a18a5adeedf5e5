package com.jalvanex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button with several states, each shown by its own image.
 */
public class MultiToggleImageButton extends ImageView {
    private int[] imageIds;
    private int state;

    public MultiToggleImageButton(Context context) {
        super(context);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Image i shows state i. The current state is shown again with the new images. */
    public void overrideImageIds(int[] ids) {
        this.imageIds = ids;
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        if (imageIds != null && state >= 0 && state < imageIds.length) {
            setImageResource(imageIds[state]);
        }
    }

    public int getState() {
        return state;
    }
}
