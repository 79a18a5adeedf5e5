/*
 * Decodes the picture through TileDecoderCache on AsyncTask.executor and shows it scaled to fit. A
 * DecodeListener hears whether the decode gave a bitmap. Each setBitmapPath first cancels the
 * running task, so only the task for the latest path is kept.
 */
package com.jalvanex.camera.image.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.ImageViewHelper;

/**
 * Shows a large picture decoded at screen size in the background; reports the decode's result
 * and taps.
 */
public class TileImageView extends ImageView {

    public interface OnTapListener {
        void onTap(View view, float x, float y);
    }

    public interface DecodeListener {
        void onDecodeResult(View view, boolean isSuccess);
    }

    private DecodeListener decodeListener;
    private AsyncTask<Void, Void, Bitmap> task;

    public TileImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setBitmapPath(final String path, final int degree, final boolean isPrivate,
                              final TileDecoderCache cache) {
        // Clears the old picture, so a reused page shows nothing stale while decoding.
        recycle();
        task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A cached picture comes back at once; otherwise the cache decodes it and stores
                // it.
                return cache.decode(path, degree, isPrivate);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // On failure the view stays empty, and the listener still hears false.
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                }
                if (decodeListener != null) {
                    decodeListener.onDecodeResult(TileImageView.this, bitmap != null);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.executor);
    }

    public void setOnViewTapListener(final OnTapListener listener) {
        // Null removes the touch handling; otherwise taps come through ImageViewHelper.
        setOnTouchListener(listener == null ? null : new ImageViewHelper(new ImageViewHelper.ViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onTap(view, x, y);
            }
        }));
    }

    public void setDecodeListener(DecodeListener listener) {
        decodeListener = listener;
    }

    /** Drops the picture (it stays in the decoder cache) and stops a running decode. */
    public void recycle() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        setImageDrawable(null);
    }
}
