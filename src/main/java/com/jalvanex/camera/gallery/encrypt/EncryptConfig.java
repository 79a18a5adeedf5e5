/*
 * Runs the private box's SQLite database, which has an images table and a videos table with the
 * same columns, and acts as a single shared access point. getInstance builds the one instance from
 * the application context. That instance owns one EncryptedFileStore and hands out password and
 * private-space helpers that are built fresh on each call. The database file is created and opened
 * on the first getDatabase call, which runs onCreate when the file is new.
 */
package com.jalvanex.camera.gallery.encrypt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.gallery.privatebox.PasswordHolder;
import com.jalvanex.camera.gallery.view.GalleryPaths;

import java.io.File;

/**
 * The private box's configuration; holds its media database ("images" and "videos").
 */
public class EncryptConfig extends SQLiteOpenHelper {
    /**
     * Column list shared by both tables. EncryptedFileStore.store fills path with the stored
     * file's location and _data with the item's original location.
     */
    private static final String COLUMNS = "(_id Integer primary key autoincrement, title varchar(100), _display_name varchar(100), datetaken varchar(50), mime_type varchar(50), orientation Integer, _data varchar(100), _size varchar(50), width Integer, height Integer, latitude varchar(50), longitude varchar(50), path varchar(100))";

    private static EncryptConfig instance;

    private EncryptConfig(Context context) {
        // inside a backed-up folder, so that a backup carries the rows with the files
        super(context, new File(GalleryPaths.tempDir, "encrypt_media.db").getAbsolutePath(), null, 1);
        // Holds the application context from getInstance, so the singleton does not keep an
        // activity alive.
        this.context = context;
    }

    /**
     * Lazy singleton. The synchronized method keeps two threads from creating two helpers over the
     * same database file.
     */
    public static synchronized EncryptConfig getInstance(Context context) {
        if (instance == null) {
            instance = new EncryptConfig(context.getApplicationContext());
        }
        return instance;
    }

    public static EncryptConfig getInstance() {
        // Uses the application object from CameraApp, so it can be called where no context is at
        // hand.
        return getInstance(CameraApp.getApplication());
    }

    /** The private space is set up once its password is set. */
    public static class PrivateSpace {
        private final PasswordHolder password;

        PrivateSpace(PasswordHolder password) {
            this.password = password;
        }

        /**
         * Reports the space as set up exactly when PasswordHolder says a password is set.
         */
        public boolean isInitialized() {
            return password.isPasswordSet();
        }
    }

    private final Context context;
    /**
     * Built once per config. Because the config is a singleton, all callers share this store and
     * its reference count.
     */
    private final EncryptedFileStore fileStore = new EncryptedFileStore(this);

    public PasswordHolder getPassword() {
        // A new holder each call, over the stored context.
        return new PasswordHolder(context);
    }

    public PrivateSpace getPrivateSpace() {
        return new PrivateSpace(getPassword());
    }

    public EncryptedFileStore getFileStore() {
        return fileStore;
    }

    public SQLiteDatabase getDatabase() {
        // Opens the database on demand. After close() has been called, this call opens it again.
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps onCreate harmless if a table is already there.
        db.execSQL("create table if not exists images" + COLUMNS);
        db.execSQL("create table if not exists videos" + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
