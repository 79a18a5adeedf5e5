package com.jalvanex.camera.image.collage;

import com.jalvanex.camera.image.collage.view.CollagePathView;
import com.jalvanex.camera.image.collage.view.MagazineChildRectfView;

/**
 * What a collage piece reports to the screen hosting it: taps open the pop menu, a long press and a
 * drag move a cover image of the piece. Exactly one of the two view arguments is non-null.
 */
public interface CollageTouchCallback {
    void showCollageCover(CollagePathView view, MagazineChildRectfView childView, float x, float y);

    void showMoveCover(CollagePathView view, MagazineChildRectfView childView, float x, float y,
                       float moveX, float moveY);

    void moveCollageCover(float x, float y);

    void closeCollageCoverAndChangBitmap();

    void closeCollageCover();

    void showPopView(CollagePathView view);

    void showPopView(MagazineChildRectfView view);

    void closePopView();
}
