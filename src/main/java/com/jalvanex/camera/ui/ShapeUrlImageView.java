package com.jalvanex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;

/**
 * A URL image with a shape drawn over it (a frame or mark).
 */
public class ShapeUrlImageView extends KPNetworkImageView {
    public ShapeUrlImageView(Context context) {
        super(context);
    }

    public ShapeUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeResouce(int resId) {
        setForeground(getContext().getDrawable(resId));
    }
}
