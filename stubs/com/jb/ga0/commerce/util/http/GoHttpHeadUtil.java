// Replacement for the maker's utility library (com.jb.ga0.commerce.util.http.GoHttpHeadUtil): the device facts
// that go into a request head, read from Android.
package com.jb.ga0.commerce.util.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.Locale;

public class GoHttpHeadUtil {
    public static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocal(Context c) {
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    /** The install channel; this build has the default one. */
    public static String getUid(Context c) {
        return "1";
    }

    public static int getDeviceDIP(Context c) {
        return c.getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isExistGoogleMarket(Context c) {
        try {
            c.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getLanguage(Context c) {
        return Locale.getDefault().getLanguage();
    }

    public static String getNetType(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }

    public static int getVersionCode(Context c) {
        PackageInfo p = info(c);
        return p == null ? 0 : p.versionCode;
    }

    public static String getVersionName(Context c) {
        PackageInfo p = info(c);
        return p == null ? "" : p.versionName;
    }

    private static PackageInfo info(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
