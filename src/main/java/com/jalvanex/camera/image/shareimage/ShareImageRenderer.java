/*
 * A new bitmap is made that is taller than the picture by a strip a quarter of its width high. The
 * picture is drawn at the top, and the strip holds a square logo at the left and three lines of
 * text to its right.
 */
package com.jalvanex.camera.image.shareimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Brands a picture for sharing: the picture on top, then a white strip with the logo, the main
 * text, the promotion text and the small text.
 */
public class ShareImageRenderer {
    public static Bitmap createShareBitmap(Context context, Bitmap picture, String mainText, int logoRes,
                                           String promotionText, String subText) {
        int width = picture.getWidth();
        // The `max` keeps the strip at least one pixel for very narrow pictures. For width 1080
        // the strip is 270, the logo 180 and the margin 45.
        int strip = Math.max(width / 4, 1);
        Bitmap result = Bitmap.createBitmap(width, picture.getHeight() + strip, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The white fill shows through in the strip and under any transparent pixels of the
        // picture.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(picture, 0, 0, null);
        int top = picture.getHeight();
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
        int logoSize = strip * 2 / 3;
        int margin = (strip - logoSize) / 2;
        // If the resource cannot be decoded, the logo is skipped but the text still starts after
        // its space.
        if (logo != null) {
            canvas.drawBitmap(logo, null, new Rect(margin, top + margin, margin + logoSize, top + margin + logoSize), null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        // With strip 270 the text starts at x 270. Main text is size 54 at baseline top+94.5, and
        // the two smaller lines are size about 38.6 at top+162 and top+221.4.
        float x = margin * 2 + logoSize;
        paint.setTextSize(strip / 5f);
        canvas.drawText(mainText, x, top + strip * 0.35f, paint);
        paint.setTextSize(strip / 7f);
        canvas.drawText(promotionText, x, top + strip * 0.6f, paint);
        canvas.drawText(subText, x, top + strip * 0.82f, paint);
        return result;
    }
}
