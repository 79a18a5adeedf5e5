// Replacement for the maker's HTTP library log (com.tortetix.http.ServicesLog): android.util.Log behind a switch.
package com.tortetix.http;

import android.util.Log;

public class ServicesLog {
    private static final String TAG = "services";
    private static boolean sEnable = false;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static boolean isEnable() {
        return sEnable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnable) Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sEnable) Log.e(tag, msg);
    }
}
