package com.jalvanex.camera.gallery.encrypt;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

@SuppressLint("NewApi")
public class EncryptMediaProvider extends ContentProvider {
	private EncryptConfig dbHelper;
	private static UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	// 1: all images, 2: single image, 3: all videos, 4: single video
	static {
		sUriMatcher.addURI("com.jalvanex.camera.image.encryptMedia", "images",
				1);
		sUriMatcher.addURI("com.jalvanex.camera.image.encryptMedia", "image/#",
				2);
		sUriMatcher.addURI("com.jalvanex.camera.image.encryptMedia", "videos",
				3);
		sUriMatcher.addURI("com.jalvanex.camera.image.encryptMedia", "video/#",
				4);
	}

	@Override
	public boolean onCreate() {
		dbHelper = EncryptConfig.getInstance(getContext()
				.getApplicationContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return this.query(uri, projection, selection, selectionArgs, sortOrder,
				null);
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/com.pcamera.image.encryptMedia.images";
			
		case 2:
			return "vnd.android.cursor.dir/com.pcamera.image.encryptMedia.image";
			
		case 3:
			return "vnd.android.cursor.dir/com.pcamera.image.encryptMedia.videos";
			
		case 4:
			return "vnd.android.cursor.dir/com.pcamera.image.encryptMedia.video";
		}

		throw new IllegalArgumentException("Unkonwn Uri:" + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri u = null;
		switch (sUriMatcher.match(uri)) {
		case 1:
			long id = dbHelper.getDatabase().insert("images",
					"_id", values);
			if (id != -1) {
				u = ContentUris.withAppendedId(MediaUris.imageUri, id);
				getContext().getContentResolver().notifyChange(u, null);
			}
			break;

		case 3:
			id = dbHelper.getDatabase().insert("videos",
					"_id", values);
			if (id != -1) {
				u = ContentUris.withAppendedId(MediaUris.videoUri, id);
				getContext().getContentResolver().notifyChange(u, null);
			}
			break;

		default:
			throw new IllegalArgumentException("Unkonwn Uri:" + uri);
		}
		return u;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case 1:
			count = db.delete("images", selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			if (id != -1) {
				String where = "_id=" + id;
				if (selection != null) {
					where = "(" + selection + ") and " + where;
				}
				count = db.delete("images", where,
						selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;

		case 3:
			count = db.delete("videos", selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 4:
			id = ContentUris.parseId(uri);
			if (id != -1) {
				String where = "_id=" + id;
				if (selection != null) {
					where = "(" + selection + ") and " + where;
				}
				count = db.delete("videos", where,
						selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;

		default:
			throw new IllegalArgumentException("Unkonwn Uri:" + uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case 1:
			count = db.update("images", values, selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			if (id != -1) {
				String where = "_id=" + id;
				if (selection != null) {
					where = "(" + selection + ") and " + where;
				}
				count = db.update("images", values, where,
						selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;

		case 3:
			count = db.update("videos", values, selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;

		case 4:
			id = ContentUris.parseId(uri);
			if (id != -1) {
				String where = "_id=" + id;
				if (selection != null) {
					where = "(" + selection + ") and " + where;
				}
				count = db.update("videos", values, where,
						selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;

		default:
			throw new IllegalArgumentException("Unkonwn Uri:" + uri);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder,
			CancellationSignal cancellationSignal) {
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor c = null;
		switch (sUriMatcher.match(uri)) {
		case 1:
			c = db.query("images", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 2:
			long id = ContentUris.parseId(uri);
			if (id != -1) {
				String where = "_id=" + id;
				if (selection != null) {
					where = "(" + selection + ") and " + where;
				}
				c = db.query("images", projection, where,
						selectionArgs, null, null, sortOrder);
			}
			break;

		case 3:
			c = db.query("videos", projection, selection,
					selectionArgs, null, null, sortOrder);
			break;

		case 4:
			id = ContentUris.parseId(uri);
			if (id != -1) {
				String where = "_id=" + id;
				if (selection != null) {
					where = "(" + selection + ") and " + where;
				}
				c = db.query("videos", projection, where,
						selectionArgs, null, null, sortOrder);
			}
			break;

		default:
			throw new IllegalArgumentException("Unkonwn Uri:" + uri);
		}
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		ParcelFileDescriptor pfd = null;
		switch (sUriMatcher.match(uri)) {
		case 2:
			Cursor c = getContext().getContentResolver().query(uri,
					new String[] { "path" }, null, null, null);
			try {
			if (c.moveToNext()) {
				String fullname = c.getString(c
						.getColumnIndex("path"));
				if (fullname != null) {
					File file = new File(fullname);
					pfd = ParcelFileDescriptor.open(file,
							ParcelFileDescriptor.MODE_READ_ONLY);
				} else {
					throw new FileNotFoundException("Column _data not found.");
				}
			} else {
				throw new FileNotFoundException("Column _data not found.");
			}
			} finally {
			if (c != null) {
				c.close();
			}
			}
			break;

		case 4:
			c = getContext().getContentResolver().query(uri,
					new String[] { "path" }, null, null, null);
			try {
			if (c.moveToNext()) {
				String fullname = c.getString(c
						.getColumnIndex("path"));
				if (fullname != null) {
					File file = new File(fullname);
					pfd = ParcelFileDescriptor.open(file,
							ParcelFileDescriptor.MODE_READ_ONLY);
				} else {
					throw new FileNotFoundException("Column _data not found.");
				}
			} else {
				throw new FileNotFoundException("Column _data not found.");
			}
			} finally {
			if (c != null) {
				c.close();
			}
			}
			break;

		default:
			throw new IllegalArgumentException("Unkonwn Uri:" + uri);
		}
		return pfd;
	}
}
