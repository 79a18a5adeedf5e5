/*
 * Draws one bitmap centre-cropped into the view's rounded rect, turned and mirrored, with a
 * selection outline on top. The same drawPiece code draws on screen, into a scaled snapshot and,
 * through the parent layout, into the saved output. Touch handling tells a tap from a long press.
 * A long press marks the piece as dragging and asks the host for a cover; the host is the Context,
 * when it implements CollageTouchCallback. Moves are then forwarded in parent coordinates, and on
 * release the parent CollageRelativeLayout swaps with the piece under the finger.
 */
package com.jalvanex.camera.image.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalvanex.camera.image.collage.CollageTouchCallback;

/**
 * One piece of a collage: its photo, centre-cropped into a rounded cell, turned and flipped by the
 * user. A tap opens the host's pop menu; a long press lifts a cover the user drags onto another piece
 * to swap the two photos.
 */
public class CollagePathView extends View {
    private Bitmap sourceBitmap;
    /**
     * This is what gets drawn; it differs from sourceBitmap only while another bitmap, such as a
     * filter preview, is shown.
     */
    private Bitmap shownBitmap;
    private int degree;
    private boolean flipH;
    private boolean flipV;
    private float radius;
    private boolean pieceSelected;
    private boolean inChange;
    /**
     * Set by the long-press runnable and cleared on up or cancel; while set, moves drive the cover
     * instead of being checked against the touch slop.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    private int selectColor = 0xFF2FB5E8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Matrix matrix = new Matrix();

    /**
     * Posted on each down and removed on up, on cancel, or on a move past the touch slop, so it
     * only runs if the finger stays put for the long-press timeout. Adding getLeft and getTop
     * turns the down point into parent coordinates.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            CollageTouchCallback callback = getCallback();
            // Without a host or a bitmap there is nothing to lift, so the touch stays a plain
            // press.
            if (callback == null || sourceBitmap == null) {
                return;
            }
            dragging = true;
            setInChange(true);
            onCoverShown(callback, downX + getLeft(), downY + getTop());
        }
    };

    public CollagePathView(Context context) {
        this(context, null);
    }

    public CollagePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels through the display density.
        strokePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        shownBitmap = bitmap;
        invalidate();
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** Shows another bitmap (a filter preview) without changing the source. */
    public void setShownBitmap(Bitmap bitmap) {
        shownBitmap = bitmap;
        invalidate();
    }

    public void rotate(int deg) {
        // The double modulo keeps negative turns in range: 0 turned by -90 gives (-90 % 360 + 360)
        // % 360 = 270.
        degree = ((degree + deg) % 360 + 360) % 360;
        invalidate();
    }

    public void flip(boolean horizontal) {
        if (horizontal) {
            flipH = !flipH;
        } else {
            flipV = !flipV;
        }
        invalidate();
    }

    /**
     * Sets both flags outright; the parent calls this while building pieces, before they are first
     * drawn.
     */
    void setMirror(boolean horizontal, boolean vertical) {
        flipH = horizontal;
        flipV = vertical;
    }

    void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    void setPieceSelected(boolean selected, int color) {
        pieceSelected = selected;
        selectColor = color;
        invalidate();
    }

    public void setInChange(boolean inChange) {
        this.inChange = inChange;
        setAlpha(inChange ? 0.5f : 1f);
    }

    /** Draws the piece into a w x h area at the canvas origin. */
    void drawPiece(Canvas canvas, float w, float h, float cornerRadius) {
        if (shownBitmap == null || shownBitmap.isRecycled() || w <= 0 || h <= 0) {
            return;
        }
        int bw = shownBitmap.getWidth();
        int bh = shownBitmap.getHeight();
        // When turned a quarter or three quarters, the bitmap's width lies along the area's
        // height, so the sides are swapped when working out the scale.
        boolean turned = degree % 180 != 0;
        // Taking the larger ratio covers the whole area, cropping the rest: a 400x200 bitmap in
        // 100x100 gives max(0.25, 0.5) = 0.5, so it is drawn 200x100 and cropped at the sides.
        float scale = Math.max(w / (turned ? bh : bw), h / (turned ? bw : bh));
        matrix.reset();
        // Order matters: the bitmap's centre goes to the origin so rotation and flips act about
        // it, then it is scaled (a negative scale gives a flip), then moved to the area's middle.
        matrix.postTranslate(-bw / 2f, -bh / 2f);
        matrix.postRotate(degree);
        matrix.postScale(flipH ? -scale : scale, flipV ? -scale : scale);
        matrix.postTranslate(w / 2f, h / 2f);
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
        // save/restore keeps the rounded clip from reaching the selection outline or the next
        // piece drawn on a shared canvas.
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(shownBitmap, matrix, paint);
        canvas.restore();
    }

    /** The piece as shown, scaled so that its longer side is at most maxSize. */
    public Bitmap getCurrentBitmap(int maxSize) {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        // This only ever shrinks: a 300x200 view with maxSize 150 gives scale 0.5 and a 150x100
        // bitmap, while maxSize 1000 keeps scale 1.
        float scale = Math.min(1f, (float) maxSize / Math.max(w, h));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas lets drawPiece keep working in view-sized units.
        canvas.scale(scale, scale);
        drawPiece(canvas, w, h, radius);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPiece(canvas, getWidth(), getHeight(), radius);
        if (pieceSelected) {
            strokePaint.setColor(selectColor);
            // The rect is inset by half the stroke width so the whole stroke lies inside the view
            // rather than being cut at its edges.
            float half = strokePaint.getStrokeWidth() / 2;
            canvas.drawRoundRect(new RectF(half, half, getWidth() - half, getHeight() - half), radius, radius,
                    strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CollageTouchCallback callback = getCallback();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                // Consuming the down event makes this view receive the rest of the gesture's move
                // and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (callback != null) {
                        callback.moveCollageCover(event.getX() + getLeft(), event.getY() + getTop());
                    }
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // Moving past the slop before the long press fires cancels the lift; such a
                    // gesture then ends as neither a drag nor a tap.
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (callback == null) {
                    return true;
                }
                if (dragging) {
                    dragging = false;
                    // The parent must be a CollageRelativeLayout; the hit test and the swap both
                    // work in its coordinates.
                    CollageRelativeLayout parent = (CollageRelativeLayout) getParent();
                    CollagePathView target = parent.findPieceAt(event.getX() + getLeft(), event.getY() + getTop());
                    // A drop onto this same piece, or outside every piece, just closes the cover.
                    if (target != null && target != this) {
                        parent.swapPieces(this, target);
                        callback.closeCollageCoverAndChangBitmap();
                    } else {
                        callback.closeCollageCover();
                    }
                } else if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    ((CollageRelativeLayout) getParent()).selectPiece(this);
                    // This is reached only when there was no long press and the release is within
                    // the touch slop of the down point; the piece is highlighted in the parent
                    // before the host's menu is asked for.
                    onTapped(callback);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A cancelled drag still closes the cover so that it does not stay lifted.
                if (dragging && callback != null) {
                    dragging = false;
                    callback.closeCollageCover();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A hook that subclasses override to report themselves differently to the host.
     */
    protected void onTapped(CollageTouchCallback callback) {
        callback.showPopView(this);
    }

    protected void onCoverShown(CollageTouchCallback callback, float x, float y) {
        callback.showCollageCover(this, null, x, y);
    }

    private CollageTouchCallback getCallback() {
        // When the context does not implement the callback, long presses lift nothing, drags are
        // not forwarded and taps do nothing.
        return getContext() instanceof CollageTouchCallback ? (CollageTouchCallback) getContext() : null;
    }
}
