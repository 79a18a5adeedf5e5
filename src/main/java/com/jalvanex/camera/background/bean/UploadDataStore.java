/*
 * Keeps pending protocol-41 records in one SQLite table of "bgdatapro.db", opened through a single
 * shared helper. insert either merges a record into a matching row or adds it, loadRecords returns
 * every row oldest first, and delete removes one row by its id. All three are synchronized on the
 * helper, so a lookup and its update or insert do not interleave with other calls on it.
 */
package com.jalvanex.camera.background.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvanex.camera.CameraApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The local table of 41 records waiting for upload. A record whose condition (its set fields, under
 * their column names) matches a stored row is counted into that row's operationResult instead of
 * being stored again.
 */
public class UploadDataStore extends SQLiteOpenHelper {
    private static final String TABLE = "upload41";
    private static UploadDataStore sInstance;

    private UploadDataStore(Context context) {
        super(context, "bgdatapro.db", null, 1);
    }

    public static synchronized UploadDataStore getInstance() {
        if (sInstance == null) {
            sInstance = new UploadDataStore(CameraApp.getApplication());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, logId INTEGER, androidId TEXT,"
                + " date TEXT, functionId INTEGER, referrer TEXT, operatorCode TEXT, operationResult INTEGER,"
                + " country TEXT, uid TEXT, versionCode TEXT, versionName TEXT, entrance TEXT, tab TEXT,"
                + " position TEXT, imei TEXT, goid TEXT, relationObject TEXT, remark1 TEXT, remark2 TEXT,"
                + " remark3 TEXT, gadId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A match always needs the same functionId, and each condition key is used verbatim as a
     * column name. For {entrance:"1", tab:null} the query is "functionId = ? AND entrance = ? AND
     * tab IS NULL" with args [functionId, "1"].
     */
    public synchronized void insert(Upload41Bean bean, ContentValues condition) {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder where = new StringBuilder("functionId = ?");
        List<String> args = new ArrayList<String>();
        args.add(String.valueOf(bean.getFunctionId()));
        for (String key : condition.keySet()) {
            String value = condition.getAsString(key);
            where.append(" AND ").append(key).append(value == null ? " IS NULL" : " = ?");
            if (value != null) args.add(value);
        }
        Cursor c = db.query(TABLE, new String[]{"id"}, where.toString(), args.toArray(new String[0]), null, null, null);
        try {
            // Only the first matching row absorbs the count; an empty condition matches any row
            // with that functionId.
            if (c.moveToFirst()) {
                db.execSQL("UPDATE " + TABLE + " SET operationResult = operationResult + ? WHERE id = ?",
                        new Object[]{bean.getOperationResult(), c.getLong(0)});
                return;
            }
        } finally {
            c.close();
        }
        db.insert(TABLE, null, bean.toValues());
    }

    public synchronized ArrayList<Upload41Bean> loadRecords() {
        ArrayList<Upload41Bean> records = new ArrayList<Upload41Bean>();
        // Ordered by the AUTOINCREMENT id, which is insertion order; each row's id is carried into
        // its bean for a later delete.
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                records.add(Upload41Bean.fromValues(v));
            }
        } finally {
            c.close();
        }
        return records;
    }

    public synchronized void delete(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }
}
