/*
 * Moves and resizes an image view to match a rectangle given in window coordinates, by setting its
 * layout width and height and its x and y relative to the parent's window position. A show call
 * records the target and return rects and tweens from the start rect to the target. Drag offsets
 * then place the view at the target shifted by the finger. The gone call tweens back to the return
 * rect and then hides the view.
 */
package com.jalvanex.camera.image.collage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvanex.camera.image.collage.util.CoverStateListener;

/**
 * The lifted image of a piece being dragged. Rects are in window coordinates: it grows from the
 * piece to the shown rect, follows the finger by offsets, and shrinks back to the piece when the
 * drag ends without a swap.
 */
public class CollageCoverView extends ImageView {
    /**
     * Tween length in milliseconds, for both growing and shrinking.
     */
    private static final long DURATION = 150;
    private CoverStateListener listener;
    private final RectF shownRect = new RectF();
    private final RectF backRect = new RectF();
    /**
     * The last rect applied, so the shrink can start from wherever the drag left the cover.
     */
    private final RectF currentRect = new RectF();
    private ValueAnimator animator;

    public CollageCoverView(Context context) {
        this(context, null);
    }

    public CollageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the bitmap to whatever size apply() sets, so the image follows the
        // tweened rect instead of being cropped.
        setScaleType(ScaleType.FIT_XY);
    }

    public void setListener(CoverStateListener listener) {
        this.listener = listener;
    }

    public void startShowAnimation(RectF from, RectF to, RectF back) {
        shownRect.set(to);
        backRect.set(back);
        setShow(true);
        animate(from, to, null);
    }

    /** Moves the cover by (x, y) from where it was shown. */
    public void setAddMargin(float x, float y) {
        if (animator != null) {
            animator.cancel();
        }
        // Offsets are measured from shownRect and do not add up: two calls with (10, 0) leave the
        // cover 10 px right of the shown rect.
        RectF moved = new RectF(shownRect);
        moved.offset(x, y);
        apply(moved);
    }

    public void setShow(boolean show) {
        if (!show && animator != null) {
            animator.cancel();
        }
        setVisibility(show ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onShowStateChanged(show);
        }
    }

    public void startGoneAnimation() {
        // This is a copy because each apply overwrites currentRect, which would otherwise shift
        // the interpolation's start point on every frame.
        animate(new RectF(currentRect), backRect, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setShow(false);
            }
        });
    }

    private void animate(final RectF from, final RectF to, AnimatorListenerAdapter end) {
        if (animator != null) {
            // Listeners are removed before the cancel, so the end listener of a replaced shrink
            // cannot hide a cover that a new show just made visible.
            animator.removeAllListeners();
            animator.cancel();
        }
        apply(from);
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Each edge is interpolated linearly: with from.left 0, to.left 100 and f 0.25,
                // the left edge lands at 25.
                apply(new RectF(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f));
            }
        });
        if (end != null) {
            animator.addListener(end);
        }
        animator.start();
    }

    private void apply(RectF rect) {
        currentRect.set(rect);
        // origin stays (0, 0) when the parent is not a View, so the window rect is then used as it
        // is.
        int[] origin = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationInWindow(origin);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = Math.max(1, Math.round(rect.width()));
            lp.height = Math.max(1, Math.round(rect.height()));
            setLayoutParams(lp);
        }
        // Subtracting the parent's window origin turns window coordinates into the parent
        // coordinates that setX and setY expect.
        setX(rect.left - origin[0]);
        setY(rect.top - origin[1]);
    }
}
