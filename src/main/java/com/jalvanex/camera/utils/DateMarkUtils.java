package com.jalvanex.camera.utils;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;

/**
 * The date mark printed on photos: whether it is on, and its date pattern; and the GIF naming of
 * saved pictures.
 */
public class DateMarkUtils {

    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getBoolean("pref_date_mark", false);
    }

    public static String getFormat() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).getString("pref_date_format", "yyyy-MM-dd");
    }

    /** Whether the path names a GIF file. */
    public static boolean isGif(String path) {
        return path != null && path.toLowerCase(java.util.Locale.US).endsWith(".gif");
    }

    /** The file name with a .gif extension instead of its own, e.g. "a.jpg" becomes "a.gif". */
    public static String toGifName(String name) {
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".gif";
    }
}
