/*
 * Floats a balloon image up and down over an activity's content: attaching adds it to the content
 * frame, start runs an endless bob and stop cancels it.
 */
package com.jalvanex.camera.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvanex.camera.R;

/** A balloon that floats up and down over a screen until stopped. */
public class ShuffleView extends ImageView {
    /**
     * Non-null only between start and stop, which is what isShowing reports.
     */
    private ObjectAnimator animator;

    public ShuffleView(Context context) {
        super(context);
        setImageResource(R.drawable.store_balloon);
    }

    public void attatchActivity(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this);
    }

    public void deattach(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(this);
    }

    public void start() {
        // The balloon rises a quarter of the screen height, e.g. 480 px on a 1920 px tall screen,
        // then comes back; each way takes 1500 ms.
        animator = ObjectAnimator.ofFloat(this, "translationY", 0f, -getResources().getDisplayMetrics().heightPixels / 4f);
        animator.setDuration(1500);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public boolean isShowing() {
        return animator != null;
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
