/*
 * Static wrappers around `android.util.Log` are guarded by one process-wide flag, except the error
 * methods, which always log.
 */
package com.jalvanex.camera.log;

import android.util.Log;

/**
 * The app's debug log; quiet unless enabled.
 */
public class DebugLog {
    /**
     * Off by default. `log`, `debug`, `d` and `info` write nothing until `setEnabled(true)`.
     */
    private static boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void log(String tag, String msg) {
        if (sEnabled) Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (sEnabled) Log.d(tag, msg);
    }

    /**
     * Returns the same flag as `isEnabled`.
     */
    public static boolean isDebug() {
        return sEnabled;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (sEnabled) Log.i(tag, msg);
    }

    /**
     * The flag is not checked, so errors are logged even with debug output off.
     */
    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }
}
