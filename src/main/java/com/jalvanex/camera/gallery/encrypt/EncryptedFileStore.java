/*
 * Moves media into and out of the private box and reads stored items back. On the way in, encrypt
 * and the save methods load or render the content into memory. writeStored then writes it under
 * tempDir with three random bytes added, and store inserts a provider row whose path column names
 * that file and whose _data column keeps the original location. On the way out, decrypt reads that
 * row, rebuilds the bytes with readStored, writes them back to _data and registers them in
 * MediaStore, then removes the box row and file. Results go to a UriChangeListener, with null
 * meaning failure.
 */
package com.jalvanex.camera.gallery.encrypt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.image.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * The private box's files: each item is stored in the format GapFileInputStream reads (the
 * content with three junk bytes inserted) and has a row in EncryptMediaProvider.
 */
public class EncryptedFileStore {

    private static final File ROOT = CameraApp.getApplication().getFilesDir();
    /** The stored items (directly in restoreDir: a restore puts the zip's "store" folder back there). */
    public static String tempDir = new File(ROOT, "store").getAbsolutePath();
    /** Staging folder of a restore. */
    public static String privateDir = new File(ROOT, "private_restore").getAbsolutePath();
    /** Where a restored backup's folders go. */
    public static String restoreDir = ROOT.getAbsolutePath();

    /**
     * Supplies the junk bytes only. They carry no content.
     */
    private static final Random RANDOM = new Random();

    private final EncryptConfig config;
    /**
     * Starts at 1 for the store's own use. Each release lowers the count, and the database closes
     * when it reaches 0. The guard ignores extra releases, so the count never goes below 0.
     */
    private int references = 1;

    EncryptedFileStore(EncryptConfig config) {
        this.config = config;
    }

    /** Uses the store again after releaseReference. */
    public synchronized void acquireReference() {
        references++;
    }

    /** Stops using the store (closes its database) while its files are replaced. */
    public synchronized void releaseReference() {
        if (references > 0 && --references == 0) {
            // Closing the SQLiteOpenHelper closes its open database. A later getWritableDatabase
            // call reopens it.
            config.close();
        }
    }

    // ---- format ----

    /** Writes content in the stored format: junk, first half, junk, second half, junk. */
    static void writeStored(byte[] content, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dest);
        try {
            // Example: 5 content bytes give half = 2, so the file is J c0 c1 J c2 c3 c4 J, 8 bytes
            // in all. Empty content gives just three junk bytes.
            int half = content.length / 2;
            // write(int) keeps the low 8 bits, and nextInt(256) yields 0 to 255, so each call
            // writes exactly one byte.
            out.write(RANDOM.nextInt(256));
            out.write(content, 0, half);
            out.write(RANDOM.nextInt(256));
            out.write(content, half, content.length - half);
            out.write(RANDOM.nextInt(256));
        } finally {
            out.close();
        }
    }

    public static byte[] readStored(String path) throws IOException {
        // Loads the whole decoded item into memory, so memory use grows with file size.
        return readAll(new GapFileInputStream(new File(path)));
    }

    /**
     * Takes ownership of the stream: it is closed in finally even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Stops at the end-of-stream value -1. A read of 0 cannot happen with a non-empty
            // buffer, so the loop ends only at end of stream.
            while ((n = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- into the box ----

    public static void encryptImage(Context context, Uri uri, String path, String name, UriChangeListener listener) {
        encrypt(context, uri, path, name, false, listener);
    }

    public static void encryptVideo(Context context, Uri uri, String path, String name, UriChangeListener listener) {
        encrypt(context, uri, path, name, true, listener);
    }

    /** Moves a gallery item into the box: stored copy, provider row, original deleted. */
    private static void encrypt(Context context, Uri uri, String path, String name, boolean video,
                                UriChangeListener listener) {
        Uri result = null;
        try {
            // The whole source file is read into memory before anything is written.
            byte[] content = readAll(new FileInputStream(path));
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only decoding fills just the size and mime type, without allocating pixels.
            // Videos skip the decode, so their width and height are not measured.
            o.inJustDecodeBounds = true;
            if (!video) {
                BitmapFactory.decodeByteArray(content, 0, content.length, o);
            }
            int degree = 0;
            // Fallback mime type. A non-null MIME_TYPE from the source row overrides it.
            String mime = video ? "video/mp4" : o.outMimeType;
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int i = c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                    if (i >= 0 && c.getString(i) != null) {
                        mime = c.getString(i);
                    }
                    i = c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    // Orientation is read only for images. Videos are stored with degree 0.
                    if (!video && i >= 0) {
                        degree = c.getInt(i);
                    }
                }
                c.close();
            }
            result = store(context, content, name, mime, path, degree, o.outWidth, o.outHeight, video);
            // The original is deleted only after the provider insert returned a Uri, so a failed
            // store leaves the gallery item in place.
            if (result != null) {
                ImageUtils.deleteMedia(context, uri, path);
            }
        } catch (IOException | RuntimeException e) {
            result = null;
        }
        // Always called once, with the source Uri and either the new private Uri or null.
        listener.onUriChanged(uri, result);
    }

    private static Uri store(Context context, byte[] content, String name, String mime, String originalPath,
                             int degree, int width, int height, boolean video) throws IOException {
        // The file name is the caller's name, so storing twice under one name overwrites the
        // earlier stored file.
        File dest = new File(tempDir, name);
        writeStored(content, dest);
        ContentValues values = new ContentValues();
        values.put("title", name);
        // The display name keeps the original file's name when a path is known, and falls back to
        // name otherwise.
        values.put("_display_name", originalPath != null ? new File(originalPath).getName() : name);
        // Records when the item entered the box, not when the picture was taken.
        values.put("datetaken", String.valueOf(System.currentTimeMillis()));
        values.put("mime_type", mime);
        values.put("orientation", degree);
        // The original location is kept so decrypt can write the item back there.
        values.put("_data", originalPath);
        values.put("_size", String.valueOf(content.length));
        values.put("width", width);
        values.put("height", height);
        values.put("path", dest.getAbsolutePath());
        Uri uri = context.getContentResolver().insert(video ? MediaUris.videosUri : MediaUris.imagesUri, values);
        // If the provider insert fails, the stored file is removed so that no file is left without
        // a row.
        if (uri == null) {
            dest.delete();
        }
        return uri;
    }

    /** Stores an edited picture in the box. */
    public static boolean saveEncryptedBitmap(Context context, Bitmap bitmap, int quality, String dir, String name,
                                              boolean isGif, UriChangeListener listener) {
        Uri result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The format follows the name: a name ending in ".png" (any letter case) gives PNG,
            // and any other name gives JPEG at the given quality.
            bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, quality, out);
            // _data is set to dir/name, which is where decrypt later writes the picture.
            // Orientation is 0 because the bitmap is stored exactly as it is.
            result = store(context, out.toByteArray(), name,
                    name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg",
                    new File(dir, name).getAbsolutePath(), 0,
                    bitmap.getWidth(), bitmap.getHeight(), false);
        } catch (IOException e) {
            result = null;
        }
        // Unlike the other moves, the listener may be null here, and the return value also tells
        // whether the item was stored.
        if (listener != null) {
            listener.onUriChanged(null, result);
        }
        return result != null;
    }

    /** Stores a GIF made from a private item. */
    public static void saveGifToPrivate(Context context, String path, String name, String mime, long size, int width,
                                        int height, int orientation, UriChangeListener listener) {
        Uri result = null;
        try {
            // The source file is read whole and stored. An exception skips the delete below, so
            // the source is kept.
            result = store(context, readAll(new FileInputStream(path)), name, mime, path, orientation, width, height,
                    false);
            new File(path).delete();
        } catch (IOException e) {
            result = null;
        }
        listener.onUriChanged(null, result);
    }

    // ---- out of the box ----

    public static void decryptImage(Context context, Uri uri, UriChangeListener listener) {
        decrypt(context, uri, false, listener);
    }

    public static void decryptVideo(Context context, Uri uri, UriChangeListener listener) {
        decrypt(context, uri, true, listener);
    }

    /** Moves an item back to the gallery, at its original place. */
    private static void decrypt(Context context, Uri uri, boolean video, UriChangeListener listener) {
        Uri result = null;
        // The column order fixes the indexes used below: 0 path, 1 _data, 2 mime_type, 3
        // orientation, 4 width, 5 height, 6 _display_name.
        Cursor c = context.getContentResolver().query(uri, new String[] {"path", "_data", "mime_type", "orientation",
                "width", "height", "_display_name"}, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                String stored = c.getString(0);
                String original = c.getString(1);
                if (original == null) {
                    // With no original path, the item goes to the app's external files folder
                    // under its display name.
                    original = new File(context.getExternalFilesDir(null), c.getString(6)).getAbsolutePath();
                }
                File dest = new File(original);
                dest.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(dest);
                try {
                    // Writes the plain bytes rebuilt from the stored file.
                    out.write(readStored(stored));
                } finally {
                    out.close();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, dest.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, dest.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, c.getString(2));
                values.put(MediaStore.MediaColumns.WIDTH, c.getInt(4));
                values.put(MediaStore.MediaColumns.HEIGHT, c.getInt(5));
                // Date taken becomes the restored file's modification time, that is, about the
                // moment of the restore.
                values.put(video ? MediaStore.Video.Media.DATE_TAKEN : MediaStore.Images.Media.DATE_TAKEN,
                        dest.lastModified());
                if (!video) {
                    values.put(MediaStore.Images.Media.ORIENTATION, c.getInt(3));
                }
                result = context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The box row and stored file are removed only once MediaStore accepted the new
                // row. Otherwise the box copy remains, and the written file stays too.
                if (result != null) {
                    context.getContentResolver().delete(uri, null, null);
                    new File(stored).delete();
                }
            }
        } catch (IOException | RuntimeException e) {
            result = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Always called once, with the private Uri and either the new MediaStore Uri or null.
        listener.onUriChanged(uri, result);
    }

    /** A plain copy of a private item in the cache folder (for sharing or editing); null on failure. */
    public static File decryptToFile(Context context, Uri uri, boolean isPhoto) {
        Cursor c = context.getContentResolver().query(uri, new String[] {"path", "title"}, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            File dir = new File(context.getCacheDir(), "private_share");
            dir.mkdirs();
            // Example: title "x" with isPhoto true gives private_share/x.jpg. An existing copy
            // with the same title is overwritten.
            File dest = new File(dir, c.getString(1) + (isPhoto ? ".jpg" : ".mp4"));
            OutputStream out = new FileOutputStream(dest);
            try {
                out.write(readStored(c.getString(0)));
            } finally {
                out.close();
            }
            return dest;
        } catch (IOException e) {
            // On I/O failure the method returns null, matching the empty-cursor cases above, and
            // the cursor is still closed in finally.
            return null;
        } finally {
            c.close();
        }
    }
}
