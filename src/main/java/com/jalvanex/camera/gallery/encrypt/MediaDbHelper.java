package com.jalvanex.camera.gallery.encrypt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvanex.camera.CameraApp;

public class MediaDbHelper extends SQLiteOpenHelper {

	private static MediaDbHelper instance;
	private SQLiteDatabase database;

	private MediaDbHelper(Context context) {
		super(context, "media.db", null, 1);
	}

	public synchronized static MediaDbHelper getInstance() {
		if (instance == null) {
			instance = new MediaDbHelper(CameraApp.getApplication());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("create table if not exists images(_id Integer primary key autoincrement, title varchar(100), _display_name varchar(100), datetaken varchar(50), mime_type varchar(50), orientation Integer, _data varchar(100), _size varchar(50), width Integer, height Integer, latitude varchar(50), longitude varchar(50), path varchar(100))");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void closeDatabase() {
		if (null != database && database.isOpen()) {
			database.close();
		}
		close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
