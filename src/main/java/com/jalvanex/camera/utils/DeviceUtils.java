package com.jalvanex.camera.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jalvanex.camera.background.util.AndroidIdProvider;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.media.DynamicMediaUtil;

import java.io.File;
import java.util.List;

/**
 * Device facts: installed apps, the device id, the phone model, whether the app is in front.
 */
public class DeviceUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDeviceId() {
        return AndroidIdProvider.getAndroidId();
    }

    public static String getPhoneInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The advertising id; this host has no Google Play services, so it is empty. */
    public static String getGadId(Context context) {
        return "";
    }

    /** True while one of this app's processes is the foreground one. */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Back to the camera screen, reusing its instance, as the gallery and the picture viewer do. */
    public static void openMainPage(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.jalvanex.camera.extra.PAGE", 1);
        activity.startActivity(intent);
    }

    /** Opens the help page on activation codes in the browser. */
    public static void openActivationHelp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/activation.html")));
    }

    /** Deletes the files the app left in its temporary folder (the shared and decrypted copies). */
    public static void clearTempFiles(Context context) {
        File[] files = DynamicMediaUtil.getTempDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
