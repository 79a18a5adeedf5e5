package com.jalvanex.camera.pip.activity.pip.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.pip.activity.pip.view.PipProcessView;

import java.util.ArrayList;

/**
 * Crops the source photo (a bitmap, or decoded from the first of its uris) to the scene's crop ratio, at most maxSize pixels on its longer side, off
 * the UI thread, then hands it to the {@link PipProcessView}.
 */
public class PipProcessTask extends AsyncTask<Void, Void, Bitmap> {
    private Bitmap srcBitmap;
    private ArrayList<Uri> uris;
    private int[] cropImageSize;
    private PipProcessView processView;
    private int maxSize = 1000;

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public void setCropImageSize(int[] cropImageSize) {
        this.cropImageSize = cropImageSize;
    }

    public void setPipProcessView(PipProcessView processView) {
        this.processView = processView;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected void onPreExecute() {
        if (processView != null) {
            processView.onProcessStartFromTask();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (srcBitmap == null && uris != null && !uris.isEmpty() && processView != null) {
            BitmapBean bean = ImageUtils.getBitmapBean(processView.getContext(), uris.get(0));
            srcBitmap = bean != null ? ImageUtils.loadBitmap(bean, 1) : null;
        }
        if (srcBitmap == null || cropImageSize == null) {
            return null;
        }
        return crop(srcBitmap, cropImageSize[0], cropImageSize[1], maxSize);
    }

    /** The centre of src in the ratio cropW:cropH, scaled so its longer side is at most maxSize. */
    static Bitmap crop(Bitmap src, int cropW, int cropH, int maxSize) {
        float ratio = (float) cropW / cropH;
        float sw = src.getWidth();
        float sh = src.getHeight();
        float w = Math.min(sw, sh * ratio);
        float h = w / ratio;
        float scale = Math.min(1f, maxSize / Math.max(w, h));
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-(sw - w) / 2 * scale, -(sh - h) / 2 * scale);
        canvas.drawBitmap(src, null, new RectF(0, 0, sw * scale, sh * scale), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (processView != null) {
            processView.setSourceBitmap(bitmap);
        }
    }
}
