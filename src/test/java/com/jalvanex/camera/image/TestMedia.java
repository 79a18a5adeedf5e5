/*
 * Serves the MediaStore authority inside Robolectric from an in-memory SQLite database with an
 * images table and a video table, choosing the table by the uri's path. addPhotos registers the
 * provider, writes JPEG files into the camera folder and inserts their rows, which is what lets
 * the viewer and gallery screens find photos. Rows are addressed by a trailing id in the uri, and
 * openFile opens the file a row's _data names. The other static helpers reset the private box
 * between tests, poll the main looper until background loads post their results, and search a view
 * tree by type.
 */
package com.jalvanex.camera.image;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.gallery.encrypt.EncryptConfig;
import com.jalvanex.camera.gallery.encrypt.MediaUris;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * For the route tests: a MediaStore (the host has none) holding photos written into the camera
 * folder, and waiting for the screens' background loads.
 */
public class TestMedia extends ContentProvider {
    /**
     * Created by onCreate when the provider is set up; every query, insert, update and delete goes
     * through it.
     */
    private SQLiteDatabase db;

    /** Writes n small JPEGs into CameraSettings.getDataPath() and inserts them in the MediaStore. */
    public static List<Uri> addPhotos(int n) throws Exception {
        // Each call sets the provider up again under the MediaStore authority, running onCreate
        // and so starting a new, empty database; it must run before any screen queries photos.
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
        File dir = new File(CameraSettings.getDataPath());
        dir.mkdirs();
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // File names restart at IMG_0 on each call, so a later call overwrites the files of an
            // earlier one.
            File file = new File(dir, "IMG_" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Even indexes are red and odd ones blue, so IMG_0 is always red.
            bitmap.eraseColor(i % 2 == 0 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // Photo i gets a date taken of 1000 * (i + 1) ms, 1000, 2000 and 3000 for three
            // photos, so higher indexes are newer.
            values.put(MediaStore.Images.Media.DATE_TAKEN, 1000L * (i + 1));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.WIDTH, 40);
            values.put(MediaStore.Images.Media.HEIGHT, 30);
            // The bucket id is the hash of the lower-cased folder path as text, so all photos of
            // one call share one bucket named after the folder.
            values.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
            values.put("bucket_display_name", dir.getName());
            uris.add(RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }
        return uris;
    }

    /**
     * The private box's database and password outlive a test (a singleton): empties both. The share FileProvider's
     * root, the first test's cache folder, outlives it too (a static map): forgotten.
     */
    public static void emptyPrivateBox() {
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        EncryptConfig.getInstance().getPassword().setPassword(null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaUris.imagesUri, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaUris.videosUri, null, null);
    }

    /** Runs the main looper until the condition holds (background loads post their results to it). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 3000 times, 10 ms apart, so about 30 s at most; on timeout it returns
        // silently and the caller's own assertion reports the failure. The condition is checked
        // before the first sleep, so one that already holds returns at once.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Searches depth first in pre-order: the root itself comes first if it matches, then each
     * child's subtree in index order, so get(0) is the outermost, first-added match.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) gives an in-memory database that lives only as long as this
        // provider.
        db = SQLiteDatabase.create(null);
        // Both tables get the same columns, so image and video rows are inserted with the same
        // MediaStore column names; _id autoincrements and supplies the id appended to inserted
        // uris.
        for (String table : new String[] {"images", "video"}) {
            db.execSQL("create table " + table + " (_id integer primary key autoincrement, _data text, title text,"
                    + " datetaken integer, orientation integer default 0, mime_type text, width integer,"
                    + " height integer, bucket_id text, bucket_display_name text, _size integer, _display_name text,"
                    + " duration integer)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // A uri with a path segment of exactly video reads the video table and any other uri the
        // images table: external/video/media goes to video, external/images/media to images.
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, byId(uri, selection), args, null, null, sort);
    }

    /**
     * When the uri ends in a number, its row id joins the selection: .../media/5 with mime_type=?
     * becomes _id = 5 and (mime_type=?), and with no selection just _id = 5. A uri ending in a
     * word keeps the selection as given; the parentheses keep an OR in the caller's selection from
     * bypassing the id test.
     */
    private static String byId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("-?\\d+")) {
            return "_id = " + last + (selection == null ? "" : " and (" + selection + ")");
        }
        return selection;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.containsKey("relative_path")) { // as the platform's MediaStore places new files
            // Builds the path from the external storage root, the relative folder and the display
            // name: DCIM/Camera and a.jpg give <root>/DCIM/Camera/a.jpg.
            values.put("_data", new File(Environment.getExternalStorageDirectory(),
                    values.getAsString("relative_path") + "/" + values.getAsString("_display_name")).getPath());
            // relative_path is not a column of either table, so it is removed before the insert.
            values.remove("relative_path");
        }
        // The new row id is appended to the uri the caller inserted into, giving the row's own uri
        // that query, openFile and delete resolve through byId.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is found through query, so the uri must end in a row id to select one row;
        // without one, the first row the table returns is opened.
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(c.getString(0));
            // Parent folders are made so a writing mode can create the file where the row's path
            // points.
            file.getParentFile().mkdirs();
            // parseMode turns mode strings such as r, w or rw into the flags open needs.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), byId(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports image/jpeg, video rows included.
        return "image/jpeg";
    }
}
