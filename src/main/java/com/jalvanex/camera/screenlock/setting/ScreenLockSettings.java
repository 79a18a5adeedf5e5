/*
 * Stores the lock screen's chosen background pictures in a private preferences file named
 * screen_lock, through a singleton created on first use. Each picture is kept as its uri, or its
 * path when it has no uri.
 */
package com.jalvanex.camera.screenlock.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.image.BitmapBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's settings: the pictures chosen as its backgrounds.
 */
public class ScreenLockSettings {

    private static final String KEY_BACKGROUNDS = "backgrounds";
    private static ScreenLockSettings instance;

    private final SharedPreferences prefs = CameraApp.getApplication()
            .getSharedPreferences("screen_lock", Context.MODE_PRIVATE);

    public static synchronized ScreenLockSettings getInstance() {
        if (instance == null) {
            instance = new ScreenLockSettings();
        }
        return instance;
    }

    /** Keeps the pictures' uris (or paths), in order. */
    public void saveBitmaps(ArrayList<BitmapBean> beans) {
        List<String> items = new ArrayList<String>();
        for (BitmapBean bean : beans) {
            items.add(bean.mUri != null ? bean.mUri.toString() : bean.mPath);
        }
        // Joined with newlines under one key, in order. apply writes in the background, each save
        // replaces the whole previous list, and an empty list stores an empty string.
        prefs.edit().putString(KEY_BACKGROUNDS, TextUtils.join("\n", items)).apply();
    }
}
