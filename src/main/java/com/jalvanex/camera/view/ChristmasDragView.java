package com.jalvanex.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The seasonal decoration that can be dragged over the camera screen. None is shown at present.
 */
public class ChristmasDragView extends ImageView {

    public ChristmasDragView(Context context) {
        super(context);
    }

    public ChristmasDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
