/*
 * Downloads each URL once into a cache folder on a two-thread pool. On the main thread it then
 * decodes the file into the given GifImageView, as a GifDrawable when animated or as a bitmap
 * otherwise. The caller must set the view's tag to the URL before loading. A result is dropped
 * when the tag no longer matches, so a reused view shows only its latest request. A failure in
 * either fetching or decoding leaves the view as it was.
 */
package com.jalvanex.camera.filterstore.gif;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.jalvanex.camera.CameraApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows store previews from their URLs in a GifImageView: animated GIFs or still images. Files
 * are cached by URL; a view shows a result only while its tag still names that URL.
 */
public class GifLoader {
    private static GifLoader instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized GifLoader getInstance() {
        if (instance == null) {
            instance = new GifLoader();
        }
        return instance;
    }

    private static File cacheDir() {
        File dir = new File(CameraApp.getApplication().getCacheDir(), "store_gif");
        dir.mkdirs();
        return dir;
    }

    private static File fetch(String url) throws Exception {
        // Files are named by the URL's hash in hex, so two URLs with the same hash share a file.
        File file = new File(cacheDir(), Integer.toHexString(url.hashCode()));
        if (!file.exists()) {
            // Writing to a .part file and renaming it afterwards means an interrupted download
            // never leaves a file that the exists check would take as complete.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            part.renameTo(file);
        }
        return file;
    }

    private void load(final String url, final GifImageView view, final boolean animated) {
        // A null URL does nothing and leaves whatever the view shows.
        if (url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread, where the tag is set, so it compares
                            // against the view's latest request.
                            if (!url.equals(view.getTag())) {
                                return;
                            }
                            try {
                                if (animated) {
                                    // Decode errors here, including Errors as well as Exceptions,
                                    // are caught below because the catch takes Throwable.
                                    view.setImageDrawable(new GifDrawable(file));
                                } else {
                                    view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                                }
                            } catch (Throwable e) {
                                // not decodable here (the GIF decoder is native); the view keeps its image
                            }
                        }
                    });
                } catch (Exception e) {
                    // unreachable address: the view keeps its image
                }
            }
        });
    }

    public void loadGif(String url, GifImageView view) {
        load(url, view, true);
    }

    public void loadImage(String url, GifImageView view) {
        load(url, view, false);
    }

    /** Empties the file cache. */
    public void clear() {
        // listFiles returns null when the folder cannot be read; this also removes leftover .part
        // files.
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
