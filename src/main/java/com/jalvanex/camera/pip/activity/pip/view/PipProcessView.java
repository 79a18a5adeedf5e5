package com.jalvanex.camera.pip.activity.pip.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanex.camera.pip.PipConfig;
import com.jalvanex.camera.pip.PipSceneLoader;
import com.jalvanex.camera.pip.model.scene.info.PipItem;

/**
 * Shows a photo as a picture-in-picture scene: the photo, darkened, fills the back, and a framed
 * copy sits in the middle. The scene (frame colour) comes from its package name. The picture is
 * drawn on the CPU into a bitmap; onSave hands it to the listener.
 */
public class PipProcessView extends FrameLayout {
    private static final int[] CROP_SIZE = {720, 960};
    private final ImageView imageView;
    private PipProcessListener listener;
    private PipItem item;
    private Bitmap result;

    public PipProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(String packageName, PipProcessListener listener, int entrance) {
        this.listener = listener;
        item = PipSceneLoader.loadItem(getContext(), packageName);
        if (item == null) {
            item = PipSceneLoader.loadItem(getContext(), PipConfig.getScenes().get(0));
        }
    }

    /** The width and height the source photo is cropped to. */
    public int[] getCropImageSize() {
        return CROP_SIZE.clone();
    }

    public void onProcessStartFromTask() {
        if (listener != null) {
            listener.onProcessStart();
        }
    }

    /** Takes the cropped photo and draws the scene with it. */
    public void setSourceBitmap(Bitmap source) {
        if (source == null) {
            return;
        }
        result = drawScene(source, item);
        imageView.setImageBitmap(result);
    }

    /** The scene with the photo: the darkened photo behind, a copy in the item's frame in the middle. */
    public static Bitmap drawScene(Bitmap source, PipItem item) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        ColorMatrix dim = new ColorMatrix();
        dim.setScale(0.5f, 0.5f, 0.5f, 1f);
        paint.setColorFilter(new ColorMatrixColorFilter(dim));
        canvas.drawBitmap(source, 0, 0, paint);
        paint.setColorFilter(null);
        RectF frame = new RectF(w * 0.15f, h * 0.15f, w * 0.85f, h * 0.85f);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setColor(item.getFrameColor());
        float b = Math.min(w, h) * 0.03f;
        canvas.drawRect(frame.left - b, frame.top - b, frame.right + b, frame.bottom + b, border);
        canvas.drawBitmap(source, null, frame, paint);
        return result;
    }

    public void onSave() {
        if (listener != null) {
            listener.onProcessFinish(result);
        }
    }

    public void onCancel() {
        if (listener != null) {
            listener.onProcessCancel();
        }
    }

    /** The screen is gone: no more callbacks, and the drawn scene is let go. */
    public void onDestroy() {
        listener = null;
        imageView.setImageBitmap(null);
        result = null;
    }

    /** No scene screen is started from here, so no result is taken. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
