package com.jalvanex.camera.image.shareimage;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Hands media to a sharing app (the target is the package and activity of a share item).
 */
public final class ShareImageTools {

    private ShareImageTools() {
    }

    public static boolean getAppIsInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isFacebookInstalled(Context context) {
        return getAppIsInstalled(context, "com.facebook.katana");
    }

    /** Sends the gallery item uri to the app's activity (packageName/className); false if it cannot. */
    public static boolean startCommonShareActivity(Context context, String packageName, String className, Uri uri,
                                                   boolean isPhoto) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isPhoto ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (packageName != null && className != null) {
            intent.setComponent(new ComponentName(packageName, className));
        } else if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Sends a decrypted private file to the app. */
    public static boolean startPrivateShareActivity(Context context, String packageName, String className, File file,
                                                    boolean isPhoto) {
        return startCommonShareActivity(context, packageName, className, Uri.fromFile(file), isPhoto);
    }

    /** The photo-sharing app takes only its own entry activity: sent by package. */
    public static boolean startInstagramPrivateShareActivity(Context context, String packageName, String className,
                                                             File file, boolean isPhoto) {
        return startCommonShareActivity(context, packageName, null, Uri.fromFile(file), isPhoto);
    }
}
