package com.jalvanex.camera.pip.activity.pip.view;

import android.graphics.Bitmap;

/**
 * Told by {@link PipProcessView} when processing starts, when the result is taken, or when the
 * user cancels.
 */
public interface PipProcessListener {
    void onProcessStart();

    void onProcessFinish(Bitmap bitmap);

    void onProcessCancel();
}
