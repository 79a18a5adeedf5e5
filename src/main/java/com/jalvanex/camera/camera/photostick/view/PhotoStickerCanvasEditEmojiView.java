/*
 * Keeps the stickers as a list in the order they were added and draws them over the preview in
 * that order. Built-in stickers are emoji text, and downloaded ones are bitmaps. Every sticker,
 * text or image, gets the same square hit box centred on its point. That box is used for
 * hit-testing, for drawing images and for the white frame around the current sticker. A drag moves
 * only the sticker picked on the finger's first touch.
 */
package com.jalvanex.camera.camera.photostick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanex.camera.camera.fragment.CameraFragment;
import com.jalvanex.camera.camera.photostick.StickerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers laid over the preview. A sticker is dragged with one finger; the one touched last
 * is framed until the frame is cleared.
 */
public class PhotoStickerCanvasEditEmojiView extends View {

    /** One sticker on the canvas: its text (or, for a downloaded pack's sticker, its image) and its centre. */
    public static class StickerBean {
        public final String text;
        public final Bitmap image;
        public float x;
        public float y;

        public StickerBean(String text, float x, float y) {
            this.text = text;
            // The image is non-null only when the text is a file path, which StickerManager
            // decodes; the built-in emoji keep a null image and are drawn as text.
            this.image = StickerManager.getImage(text);
            this.x = x;
            this.y = y;
        }
    }

    private final List<StickerBean> beans = new ArrayList<StickerBean>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerBean current;
    private float lastX;
    private float lastY;
    private CameraFragment cameraFragment;

    public PhotoStickerCanvasEditEmojiView(Context context) {
        this(context, null);
    }

    public PhotoStickerCanvasEditEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size sets the hit box too: with a density of 2 it is 128 px, so boundsOf gives
        // a 153.6 px square.
        textPaint.setTextSize(64 * context.getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setColor(Color.WHITE);
        boundPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setCameraFragment(CameraFragment fragment) {
        this.cameraFragment = fragment;
    }

    /**
     * This is the live list, not a copy, so changes made through it show on the next draw.
     */
    public List<StickerBean> getBeans() {
        return beans;
    }

    /** Adds a sticker in the middle and frames it. */
    public void addSticker(String text) {
        // A view that has not been laid out yet reports size 0, so a sticker added then starts at
        // the top-left corner.
        current = new StickerBean(text, getWidth() / 2f, getHeight() / 2f);
        beans.add(current);
        if (cameraFragment != null) {
            cameraFragment.updateStickerVisibility(true);
        }
        invalidate();
    }

    /** The bounds of the framed sticker, or null. */
    public RectF getCurrentTouchRectf() {
        return current != null ? boundsOf(current) : null;
    }

    public void clearBound() {
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The frame is cleared first, so a touch on empty space unframes the current
                // sticker.
                current = null;
                // The search runs from the last bean to the first because later stickers are drawn
                // on top, so the visible one under the finger wins.
                for (int i = beans.size() - 1; i >= 0; i--) {
                    if (boundsOf(beans.get(i)).contains(event.getX(), event.getY())) {
                        current = beans.get(i);
                        break;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                // Returning false when no sticker was hit lets the touch pass to the views
                // underneath, and this view then gets no more events for that gesture.
                return current != null;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // The move is applied as the change since the last event, so the sticker keeps
                    // its offset from the finger rather than jumping its centre under it.
                    current.x += event.getX() - lastX;
                    current.y += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return current != null;
            default:
                return current != null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerBean bean : beans) {
            if (bean.image != null) {
                // The bitmap is stretched into the hit box, so every image sticker is the same
                // square size whatever its own dimensions.
                canvas.drawBitmap(bean.image, null, boundsOf(bean), null);
                continue;
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down and centres the glyphs vertically on y.
            canvas.drawText(bean.text, bean.x, bean.y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
        if (current != null) {
            canvas.drawRect(boundsOf(current), boundPaint);
        }
    }

    private RectF boundsOf(StickerBean bean) {
        // Half of the square's side is 0.6 of the text size, which gives a little margin around a
        // glyph drawn at that size.
        float half = textPaint.getTextSize() * 0.6f;
        return new RectF(bean.x - half, bean.y - half, bean.x + half, bean.y + half);
    }
}
