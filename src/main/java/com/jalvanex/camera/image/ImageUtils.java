/*
 * Turns media rows from MediaStore and from the private box's provider into BitmapBean lists
 * sorted newest first. It decodes those items as bounded-size, upright bitmaps, and writes bitmaps
 * back as files registered with MediaStore and the media scanner. Every query goes through
 * readCursor, which expects one fixed seven-column layout, and every sized decode goes through
 * decodeSampled. Private-box files are read as bytes through EncryptedFileStore instead of being
 * decoded from their path. Deleting removes both an item's file and its provider row.
 */
package com.jalvanex.camera.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.ImageView;

import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.MediaUris;
import com.jalvanex.camera.media.DynamicMediaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Loading, decoding, saving and deleting of the app's media (MediaStore and the private box).
 */
public final class ImageUtils {

    /**
     * Read once when the class loads, in the orientation the display had then. decodeSampled,
     * loadBitmap(bean, count) and resizeBitmap all size bitmaps against these two values.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * The order must match readCursor's indices: id, path, date, orientation, mime, width, height.
     */
    private static final String[] IMAGE_COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
    /**
     * The fourth column repeats _ID only to keep the layout the same; readCursor never reads that
     * index for videos.
     */
    private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media._ID, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT};
    /**
     * Column names of the private box's provider, in the same seven-column order readCursor
     * expects.
     */
    private static final String[] PRIVATE_COLUMNS = {"_id", "path", "datetaken", "orientation", "mime_type",
            "width", "height"};

    private ImageUtils() {
    }

    /**
     * The result is truncated by the int cast: for example, 10 dp at a density of 1.5 gives 15.
     */
    public static int dpToPx(Resources res, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Formats in the default time zone with Locale.US, so the digits stay ASCII in every locale.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    // ---- loading ----

    /** The media of one folder, newest first. */
    public static ArrayList<BitmapBean> getBitmapBeans(Context context, String dir) {
        // The trailing slash keeps a folder from matching siblings that share its prefix. The
        // second pattern excludes subfolders: for dir "/sdcard/DCIM", "/sdcard/DCIM/a.jpg" is
        // kept, while "/sdcard/DCIM/x/b.jpg" matches "/sdcard/DCIM/%/%" and is dropped.
        String like = dir.endsWith("/") ? dir : dir + "/";
        // The image DATA column name also works against the video table, since both are
        // MediaColumns.DATA.
        return queryMedia(context, MediaStore.Images.Media.DATA + " like ? and " + MediaStore.Images.Media.DATA
                + " not like ?", new String[] {like + "%", like + "%/%"});
    }

    /**
     * Same result as getBitmapBeans.
     */
    public static ArrayList<BitmapBean> getBitmapBeansApi16(Context context, String dir) {
        return getBitmapBeans(context, dir);
    }

    /** The media of one MediaStore bucket (album), newest first. */
    public static ArrayList<BitmapBean> getBucketBitmapBeans(Context context, String bucketId) {
        // bucket_id exists in both the image and the video tables, so one selection serves both
        // queries.
        return queryMedia(context, "bucket_id = ?", new String[] {bucketId});
    }

    /**
     * Same result as getBucketBitmapBeans.
     */
    public static ArrayList<BitmapBean> getBucketBitmapBeansApi16(Context context, String bucketId) {
        return getBucketBitmapBeans(context, bucketId);
    }

    /** The newest item of a folder, or null. */
    public static BitmapBean getLatestMedia(Context context, String dir) {
        // Queries the whole folder and takes index 0, which is the newest item after sorting; an
        // empty folder gives null.
        ArrayList<BitmapBean> list = getBitmapBeans(context, dir);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The private box's images and videos, newest first. */
    public static ArrayList<BitmapBean> getPrivateBitmapBeans(Context context) {
        ArrayList<BitmapBean> result = new ArrayList<BitmapBean>();
        ContentResolver resolver = context.getContentResolver();
        // Neither provider query has a selection or sort order, so all rows come back and the
        // order is set by sortByDate.
        readCursor(resolver.query(MediaUris.imagesUri, PRIVATE_COLUMNS, null, null, null), MediaUris.imageUri, result,
                false);
        readCursor(resolver.query(MediaUris.videosUri, PRIVATE_COLUMNS, null, null, null), MediaUris.videoUri, result,
                true);
        sortByDate(result);
        return result;
    }

    /** The bean of one item: a private-box uri, a MediaStore uri or a file uri; null if unknown. */
    public static BitmapBean getBitmapBean(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        ArrayList<BitmapBean> result = new ArrayList<BitmapBean>();
        String s = uri.toString();
        ContentResolver resolver = context.getContentResolver();
        try {
            // The private-box check comes first, and the video-or-image choice for it depends only
            // on the uri's prefix.
            if (MediaUris.isMediaUri(s)) {
                boolean video = MediaUris.startsWithVideoUri(s);
                readCursor(resolver.query(uri, PRIVATE_COLUMNS, null, null, null),
                        video ? MediaUris.videoUri : MediaUris.imageUri, result, video);
            } else if ("file".equals(uri.getScheme())) {
                // A file uri is described without any query: mId stays 0, mDegree stays 0, and the
                // date is the file's lastModified, which is 0 if the file is missing.
                BitmapBean bean = new BitmapBean();
                bean.mUri = uri;
                bean.mPath = uri.getPath();
                File file = new File(bean.mPath);
                bean.mDate = file.lastModified();
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // A bounds-only decode reads the size and mime type without allocating pixels. For
                // a file that is not a decodable image, outWidth and outHeight are -1 and
                // outMimeType is null.
                BitmapFactory.decodeFile(bean.mPath, o);
                bean.mWidth = o.outWidth;
                bean.mHeight = o.outHeight;
                bean.mType = MediaTypes.fromMime(o.outMimeType, o.outWidth, o.outHeight);
                return bean;
            } else if (s.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
                readCursor(resolver.query(uri, VIDEO_COLUMNS, null, null, null),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, result, true);
            } else {
                readCursor(resolver.query(uri, IMAGE_COLUMNS, null, null, null),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, result, false);
            }
        } catch (RuntimeException e) {
            // For example, a SecurityException or a bad column in the query ends here as null
            // instead of an exception.
            return null;
        }
        // Only the first row is used, and no row gives null.
        return result.isEmpty() ? null : result.get(0);
    }

    /** The stored file of a private-box item. */
    public static String getPrivateImagePath(Context context, Uri uri) {
        // Null when the uri is null or the lookup finds no row.
        BitmapBean bean = getBitmapBean(context, uri);
        return bean == null ? null : bean.mPath;
    }

    private static ArrayList<BitmapBean> queryMedia(Context context, String selection, String[] args) {
        ArrayList<BitmapBean> result = new ArrayList<BitmapBean>();
        ContentResolver resolver = context.getContentResolver();
        // Images and videos are appended to one list and then sorted together, so the two kinds
        // interleave by date.
        readCursor(resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, selection, args, null),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, result, false);
        readCursor(resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, selection, args, null),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, result, true);
        sortByDate(result);
        return result;
    }

    /** Reads rows of (id, path, date, orientation, mime, width, height). */
    private static void readCursor(Cursor c, Uri base, ArrayList<BitmapBean> out, boolean video) {
        // resolver.query can return null, for example when the provider is missing; that simply
        // adds no beans.
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                BitmapBean bean = new BitmapBean();
                bean.mId = c.getInt(0);
                bean.mPath = c.getString(1);
                bean.mDate = c.getLong(2);
                // Videos always get degree 0, which is why the video column layout never needs its
                // fourth column.
                bean.mDegree = video ? 0 : c.getInt(3);
                bean.mWidth = c.getInt(5);
                bean.mHeight = c.getInt(6);
                bean.mType = video ? MediaTypes.VIDEO : MediaTypes.fromMime(c.getString(4), bean.mWidth, bean.mHeight);
                // Each bean's uri is the table's base uri with the row id appended.
                bean.mUri = ContentUris.withAppendedId(base, bean.mId);
                out.add(bean);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
    }

    private static void sortByDate(ArrayList<BitmapBean> list) {
        Collections.sort(list, new Comparator<BitmapBean>() {
            @Override
            public int compare(BitmapBean a, BitmapBean b) {
                // Descending by date, and Long.compare avoids the overflow of subtracting two
                // longs. Collections.sort is stable, so items with equal dates keep their query
                // order, images before videos.
                return Long.compare(b.mDate, a.mDate);
            }
        });
    }

    // ---- deleting ----

    public static boolean deleteMedia(Context context, Uri uri, String path) {
        // True when either the file or the provider row was removed. A failure of the provider
        // delete is ignored.
        boolean deleted = false;
        if (path != null) {
            deleted = new File(path).delete();
        }
        if (uri != null) {
            try {
                deleted |= context.getContentResolver().delete(uri, null, null) > 0;
            } catch (RuntimeException e) {
                // the row is gone with the file
            }
        }
        return deleted;
    }

    /** Deletes a private-box item: its row and its stored file (the path is read from the row when null). */
    public static boolean deletePrivateMedia(Context context, Uri uri, String path, boolean isImage) {
        // The path must be read before the row is deleted below, because getPrivateImagePath looks
        // the row up.
        if (path == null) {
            path = getPrivateImagePath(context, uri);
        }
        // The result depends only on the deleted row count; whether the file delete succeeded is
        // not checked.
        int rows = context.getContentResolver().delete(uri, null, null);
        if (path != null) {
            new File(path).delete();
        }
        return rows > 0;
    }

    // ---- decoding ----

    /** Shows a private GIF (stored in the private format) in the view; false if it cannot be decoded. */
    public static boolean setPrivateGifFile(ImageView view, String path) {
        // Catching Throwable also covers an OutOfMemoryError from a large GIF and an IOException
        // from the read, both turned into false.
        try {
            byte[] bytes = readPrivateFile(path);
            view.setImageDrawable(new pl.droidsonroids.gif.GifDrawable(bytes));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static byte[] readPrivateFile(String path) throws IOException {
        return EncryptedFileStore.readStored(path);
    }

    /** Opens the video in the system player. */
    public static void playVideo(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // NEW_TASK is required when the context is not an Activity, for example the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // ActivityNotFoundException is a RuntimeException, so a missing player is silently
            // ignored.
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no player installed
        }
    }

    /** The size of the bean's image fitted into maxWidth x maxHeight, keeping its ratio. */
    public static int[] getDisplaySize(BitmapBean bean, int maxWidth, int maxHeight) {
        int w = bean.mWidth;
        int h = bean.mHeight;
        // A quarter turn swaps the sides: a 4000x3000 item with degree 90 is fitted as 3000x4000.
        if (bean.mDegree % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        // Unknown sizes (-1 or 0) give back the whole box, with no ratio kept.
        if (w <= 0 || h <= 0) {
            return new int[] {maxWidth, maxHeight};
        }
        // The smaller ratio keeps both sides inside the box: 3000x4000 into 1080x1920 gives scale
        // min(0.36, 0.48) = 0.36, so 1080x1440.
        float scale = Math.min(maxWidth * 1f / w, maxHeight * 1f / h);
        return new int[] {Math.round(w * scale), Math.round(h * scale)};
    }

    public static Bitmap loadBitmap(BitmapBean bean) {
        return decodeSampled(bean, screenWidth, screenHeight, false);
    }

    public static Bitmap loadPrivateBitmap(BitmapBean bean) {
        return decodeSampled(bean, screenWidth, screenHeight, true);
    }

    /** The bean's image, rotated upright and scaled down to about maxW x maxH. */
    private static Bitmap decodeSampled(BitmapBean bean, int maxW, int maxH, boolean isPrivate) {
        try {
            // A private file is read fully into memory and both decode passes use those bytes;
            // other items are decoded from their path.
            byte[] bytes = isPrivate ? readPrivateFile(bean.mPath) : null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the bounds, which are needed to choose the sample size.
            o.inJustDecodeBounds = true;
            if (bytes != null) {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            } else {
                BitmapFactory.decodeFile(bean.mPath, o);
            }
            o.inSampleSize = 1;
            // Doubles the power-of-two sample while both halved sides still reach the target. The
            // stored, unrotated size is compared: 4000x3000 against 1080x1080 stops at 2
            // (2000x1500), and a failed bounds read (-1) stays at 1.
            while (o.outWidth / (o.inSampleSize * 2) >= maxW && o.outHeight / (o.inSampleSize * 2) >= maxH) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            // A failed decode returns null, which rotateBitmap passes through unchanged.
            Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o)
                    : BitmapFactory.decodeFile(bean.mPath, o);
            return rotateBitmap(bitmap, bean.mDegree);
        } catch (IOException e) {
            // Only reading a private file throws IOException; any other decode failure shows up as
            // a null bitmap instead.
            return null;
        }
    }

    /** Loads each bean's image, smaller as more images share the screen. */
    public static ArrayList<Bitmap> loadBitmaps(ArrayList<BitmapBean> beans) {
        ArrayList<Bitmap> result = new ArrayList<Bitmap>();
        for (BitmapBean bean : beans) {
            // The count is the size of the whole list, so every bean in a list of two or more is
            // decoded at half size; failed decodes are skipped.
            Bitmap bitmap = loadBitmap(bean, beans.size());
            if (bitmap != null) {
                result.add(bitmap);
            }
        }
        return result;
    }

    public static Bitmap loadBitmap(BitmapBean bean, int count) {
        // On a 1080x1920 screen, a count of 1 gives a target side of 1920 and any larger count
        // gives 960.
        int side = Math.max(screenWidth, screenHeight) / (count > 1 ? 2 : 1);
        // Private decoding is chosen from the uri, and String.valueOf turns a null uri into
        // "null", which is then treated as a non-private item.
        return decodeSampled(bean, side, side, MediaUris.isMediaUri(String.valueOf(bean.mUri)));
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Null, or a whole number of turns, returns the same object with no copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        // Builds a new rotated bitmap with filtering; the source is not recycled here, so the
        // caller keeps ownership of both.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Rotates, then crops the centre to width x height's ratio and scales it to that size. */
    public static Bitmap rotateAndCrop(Bitmap bitmap, int degree, int width, int height, boolean recycle) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap rotated = rotateBitmap(bitmap, degree);
        // The larger ratio makes the crop cover the target. For 4000x3000 into 1000x1000, scale =
        // max(0.25, 0.333) = 0.333, which gives a centred 3000x3000 crop at x = 500, y = 0, scaled
        // to 1000x1000.
        float scale = Math.max(width * 1f / rotated.getWidth(), height * 1f / rotated.getHeight());
        int cw = Math.min(rotated.getWidth(), Math.round(width / scale));
        int ch = Math.min(rotated.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(rotated, (rotated.getWidth() - cw) / 2, (rotated.getHeight() - ch) / 2,
                cw, ch);
        Bitmap result = Bitmap.createScaledBitmap(cropped, width, height, true);
        // createBitmap and createScaledBitmap can return their source unchanged, so an
        // intermediate is recycled only when it is neither its source nor the result.
        if (cropped != rotated && cropped != result) {
            cropped.recycle();
        }
        if (rotated != bitmap && rotated != result) {
            rotated.recycle();
        }
        // The input is recycled only when recycle is set and rotation produced a separate bitmap
        // that is not the result.
        if (recycle && bitmap != result && bitmap != rotated) {
            bitmap.recycle();
        }
        return result;
    }

    /** Scales the bitmap down to fit the screen; returns it unchanged when it fits. */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // For example, with a 1920 longer screen side, 4000x3000 gets scale 0.48 and becomes
        // 1920x1440; smaller bitmaps are returned as the same object.
        int max = Math.max(screenWidth, screenHeight);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= max) {
            return bitmap;
        }
        float scale = max * 1f / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return drawable;
        }
        // Draws the drawable stretched to exactly width x height into a new bitmap. The wrapper
        // uses the system resources, so it takes the system display density.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    // ---- saving ----

    public static boolean saveBitmap(Context context, Bitmap bitmap, String dir, String name,
                                     DynamicMediaUtil.MediaScanCallback callback) {
        // Quality 100; for PNG the quality value has no effect, because PNG compression is
        // lossless.
        return saveBitmap(context, bitmap, 100, dir, name, callback);
    }

    /** Writes the bitmap into dir/name (PNG by the name's extension, else JPEG), adds it to the gallery, scans it. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, int quality, String dir, String name,
                                     final DynamicMediaUtil.MediaScanCallback callback) {
        // The file is written first; if that fails, no MediaStore row is added and no scan starts.
        if (!saveBitmapToPath(context, bitmap, quality, dir, name)) {
            return false;
        }
        final File file = new File(dir, name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The mime type follows the same extension rule that chose the compress format, so the row
        // matches the bytes written.
        values.put(MediaStore.Images.Media.MIME_TYPE, name.toLowerCase(Locale.US).endsWith(".png") ? "image/png"
                : "image/jpeg");
        values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        Uri uri = null;
        try {
            // A failed insert leaves uri null, and the callback then receives the file's own uri.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // scanned below
        }
        if (callback != null) {
            // the third value is the saved picture's rotation (PIP hands it on as the degree): it is written upright
            callback.onScanCompleted(file.getAbsolutePath(), uri != null ? uri : Uri.fromFile(file), 0); // no gallery entry: the file's URI
        }
        // The scan runs after the callback and whether or not the insert worked; nothing waits for
        // it to finish.
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
        return true;
    }

    public static boolean saveBitmapToPath(Context context, Bitmap bitmap, String dir, String name) {
        return saveBitmapToPath(context, bitmap, 100, dir, name);
    }

    private static boolean saveBitmapToPath(Context context, Bitmap bitmap, int quality, String dir, String name) {
        if (bitmap == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        // The mkdirs result is ignored; a folder that cannot be created makes FileOutputStream
        // throw, which returns false.
        folder.mkdirs();
        File file = new File(folder, name);
        // The extension check ignores case, and any name not ending in .png is written as JPEG
        // bytes whatever its extension.
        Bitmap.CompressFormat format = name.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Returns compress's own success flag; the finally block closes the stream on every
            // path.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // closed
                }
            }
        }
    }
}
