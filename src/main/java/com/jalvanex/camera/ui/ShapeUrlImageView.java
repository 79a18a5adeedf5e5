package com.jalvanex.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;

/** A network image drawn inside a shape (the shape drawable is its background frame). */
public class ShapeUrlImageView extends KPNetworkImageView {
    public ShapeUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeResouce(int resId) {
        setBackgroundResource(resId);
        setClipToOutline(true);
    }
}
