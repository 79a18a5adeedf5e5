package com.jalvanex.camera.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns icons to follow the device orientation.
 */
public class RotationUtils {

    /** Animates the view's rotation from {@code from} to {@code to} degrees. A null view is skipped. */
    public static void rotate(View view, float from, int to) {
        if (view == null || from == to) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setDuration(300L);
        animator.start();
    }
}
