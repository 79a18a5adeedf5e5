package com.jalvanex.camera.image.collage.view;

import android.content.Context;

import com.jalvanex.camera.image.collage.CollageTouchCallback;

/**
 * One photo slot of a magazine page. It behaves like a collage piece but reports itself to the
 * host as a magazine slot.
 */
public class MagazineChildRectfView extends CollagePathView {
    public MagazineChildRectfView(Context context) {
        super(context);
    }

    @Override
    protected void onTapped(CollageTouchCallback callback) {
        callback.showPopView(this);
    }

    @Override
    protected void onCoverShown(CollageTouchCallback callback, float x, float y) {
        callback.showCollageCover(null, this, x, y);
    }
}
