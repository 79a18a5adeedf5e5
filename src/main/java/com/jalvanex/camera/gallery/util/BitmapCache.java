package com.jalvanex.camera.gallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Thumbnails of media files by path: a memory cache in front of decoding the file.
 */
public class BitmapCache {

    private static final int THUMB_SIZE = 256;

    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);

    public Bitmap get(String path) {
        return path == null ? null : memory.get(path);
    }

    /** The thumbnail of path: from memory, else decoded from the file (null if unreadable). */
    public Bitmap load(String path) {
        Bitmap bitmap = get(path);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= THUMB_SIZE && o.outHeight / (o.inSampleSize * 2) >= THUMB_SIZE) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, o);
        if (bitmap != null) {
            memory.put(path, bitmap);
        }
        return bitmap;
    }
}
