package com.jalvanex.camera.filterstore.imageloade;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The filter preview: downloads the preview image into a cache file (kept for sharing) and
 * shows it; a short pulse hints that the preview can be tapped.
 */
public class KPNetworkRenderingView extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private String cacheName;

    public KPNetworkRenderingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, String cacheName) {
        this.url = url;
        this.cacheName = cacheName;
    }

    /** The cache file of an image URL (named by the last part of the cache name, which may be an address). */
    public String getCacheBitmapFileName(String imageUrl) {
        String name = !TextUtils.isEmpty(cacheName) && TextUtils.equals(imageUrl, url)
                ? new File(cacheName).getName() : Integer.toHexString(String.valueOf(imageUrl).hashCode());
        File dir = new File(getContext().getCacheDir(), "store_preview");
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /** Downloads the image set by setImageUrl (unless cached), shows it, then runs onRendered. */
    public void startDownloadAndRender(final Runnable onRendered) {
        final String imageUrl = url;
        final File file = new File(getCacheBitmapFileName(imageUrl));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!file.exists()) {
                        try (InputStream in = new URL(imageUrl).openStream(); FileOutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals(imageUrl, url)) {
                                setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                                if (onRendered != null) {
                                    onRendered.run();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    file.delete();
                }
            }
        }).start();
    }

    public void startAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f, 1f);
        animator.setDuration(800);
        animator.start();
    }
}
