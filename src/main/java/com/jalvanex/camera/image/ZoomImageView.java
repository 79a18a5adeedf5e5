package com.jalvanex.camera.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * The picture of a preview page: fitted to the page, shows a file, reports taps.
 */
public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows the file (an animated GIF where it can be decoded, else its first frame); false if unreadable. */
    public boolean setImageFile(String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        try {
            setImageDrawable(new pl.droidsonroids.gif.GifDrawable(path));
            return true;
        } catch (Throwable e) {
            // not decodable as GIF here: fall back to a still picture
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= ImageUtils.screenWidth) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap == null) {
            return false;
        }
        setImageBitmap(bitmap);
        return true;
    }

    public void setOnViewTapListener(ImageViewHelper.ViewTapListener listener) {
        setOnTouchListener(listener == null ? null : new ImageViewHelper(listener));
    }
}
