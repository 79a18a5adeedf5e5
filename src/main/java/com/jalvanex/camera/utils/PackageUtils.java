package com.jalvanex.camera.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the partner cleaner app (offered by the gallery's duplicate-photo button) is installed.
 */
public final class PackageUtils {

    private static final String CLEANER_PACKAGE = "com.gto.zero.zboost";

    private PackageUtils() {
    }

    public static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CLEANER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
