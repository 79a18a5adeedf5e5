package com.jalvanex.camera.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;

/**
 * Prepares pictures that leave the app.
 */
public class ImageProcessor {
    /** A copy of the picture with the app's name marked in its bottom-right corner. */
    public static Bitmap processShareBitmap(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xB3FFFFFF);
        paint.setTextSize(Math.max(12, out.getWidth() / 30f));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setShadowLayer(2, 1, 1, 0x80000000);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(CameraApp.getApplication().getString(R.string.app_name), out.getWidth() - margin,
                out.getHeight() - margin, paint);
        return out;
    }

    /** Longest side of a published picture. */
    private static final int PUBLISH_MAX_SIZE = 1080;

    /** A copy scaled down so that its longer side is at most PUBLISH_MAX_SIZE. */
    public static Bitmap compressForPublish(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= PUBLISH_MAX_SIZE) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        float scale = (float) PUBLISH_MAX_SIZE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
