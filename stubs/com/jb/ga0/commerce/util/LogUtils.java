// Replacement for the maker's utility library (com.jb.ga0.commerce.util.LogUtils): android.util.Log.
package com.jb.ga0.commerce.util;

import android.util.Log;

public class LogUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
