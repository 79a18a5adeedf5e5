package com.jalvanex.camera.media;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app's photos, videos and GIFs go, and putting saved files into the media store.
 * Dynamic photos are short videos whose file name starts with {@link #DYNAMIC_PREFIX}.
 */
public class DynamicMediaUtil {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_GIF = 4;
    public static final String DYNAMIC_PREFIX = "PDYNAMIC_";

    /** Told when a saved file has been scanned into the media store. */
    public interface MediaScanCallback {
        void onScanCompleted(String path, Uri uri, int type);
    }

    /** The public folder saved media go to; created if missing. */
    public static String getSaveDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A private folder for intermediate files; created if missing. */
    public static File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    /** A new file named by the current time in the save folder, or null for an unknown type. */
    public static File getOutputMediaFile(Context context, int type) {
        String name = newName(type);
        return name == null ? null : new File(getSaveDirectory(), name);
    }

    /** A new file in the temp folder for a conversion's output. */
    public static File getGifOutputFile(Context context, int type) {
        String name = newName(type);
        return name == null ? null : new File(getTempDir(context), name);
    }

    private static String newName(int type) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                return "IMG_" + time + ".jpg";
            case MEDIA_TYPE_VIDEO:
                return "VID_" + time + ".mp4";
            case MEDIA_TYPE_GIF:
                return "GIF_" + time + ".gif";
            default:
                return null;
        }
    }

    public static boolean isDynamicPhoto(String path) {
        return path != null && new File(path).getName().startsWith(DYNAMIC_PREFIX);
    }

    public static String getGifMimeType() {
        return "image/gif";
    }

    /** Copies a file into the save folder under a new name; returns the copy, or null on failure. */
    public static File saveToGallery(Context context, File src, String mimeType) {
        String ext = mimeType != null && mimeType.contains("/") ? mimeType.substring(mimeType.indexOf('/') + 1) : "jpg";
        File dst = new File(getSaveDirectory(), "PCamera-" + System.currentTimeMillis() + "." + ext);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return dst;
        } catch (IOException e) {
            dst.delete();
            return null;
        }
    }

    /** Adds a saved image (or, by its mime type, video) file to the media store. */
    public static Uri insertMedia(Context context, String title, String mimeType, long dateTaken, Location location,
                                  int orientation, int size, String path, int width, int height) {
        boolean video = mimeType != null && mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        if (!video) {
            values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
        }
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            return context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
