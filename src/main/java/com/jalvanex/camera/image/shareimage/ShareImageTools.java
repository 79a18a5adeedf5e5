/*
 * `ACTION_SEND` intents are built for a picked target, sending a content uri, a `FileProvider` uri
 * for a private file, or plain text. The share lists come from asking the package manager for
 * activities that accept a mime type, minus this app's own. The shortened list gets a trailing
 * "More" entry. Start methods return false when no activity can take the intent.
 */
package com.jalvanex.camera.image.shareimage;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.BitmapBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands media to a sharing app (the target is the package and activity of a share item).
 */
public final class ShareImageTools {

    /** The manifest's FileProvider, which hands the plain copies of private items to other apps. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.jalvanex.camera.fileprovider";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private ShareImageTools() {
    }

    /**
     * `getPackageInfo` throws `NameNotFoundException` for an absent package, which becomes false.
     * A null name returns false before any lookup.
     */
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

    /**
     * One fixed package name is checked through `getAppIsInstalled`.
     */
    public static boolean isFacebookInstalled(Context context) {
        return getAppIsInstalled(context, "com.facebook.katana");
    }

    /** Sends the gallery item uri to the app's activity (packageName/className); false if it cannot. */
    public static boolean startCommonShareActivity(Context context, String packageName, String className, Uri uri,
                                                   boolean isPhoto) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isPhoto ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Package plus class targets one activity, and a package alone lets the system choose
        // within that app. With neither, the intent stays implicit and any matching app may handle
        // it.
        if (packageName != null && className != null) {
            intent.setComponent(new ComponentName(packageName, className));
        } else if (packageName != null) {
            intent.setPackage(packageName);
        }
        // `NEW_TASK` lets this start from a non-activity context. The read grant lets the target
        // open content uris such as `FileProvider` ones.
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
        // `getUriForFile` throws `IllegalArgumentException` when the file lies outside the paths
        // the provider is configured for.
        return startCommonShareActivity(context, packageName, className,
                FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file), isPhoto);
    }

    /** The photo-sharing app takes only its own entry activity: sent by package. */
    public static boolean startInstagramPrivateShareActivity(Context context, String packageName, String className,
                                                             File file, boolean isPhoto) {
        // `className` is ignored so that `startCommonShareActivity` falls back to `setPackage`.
        return startCommonShareActivity(context, packageName, null,
                FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file), isPhoto);
    }

    /** The photo-sharing app takes only its own entry activity: sent by package. */
    public static boolean startInstagramShareActivity(Context context, String packageName, String className, Uri uri,
                                                      boolean isPhoto) {
        return startCommonShareActivity(context, packageName, null, uri, isPhoto);
    }

    /** Sends a gallery item (type 0 photo) to the app's activity. */
    public static boolean startShareActivity(Context context, String packageName, String className, BitmapBean bean) {
        return startCommonShareActivity(context, packageName, className, bean.mUri, bean.mType == 0);
    }

    /** Sends a text to the app's activity; false if it cannot. */
    public static boolean startCommonShareTextActivity(Context context, String packageName, String className, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        intent.setComponent(new ComponentName(packageName, className));
        // Only text is sent, so no uri read grant is added.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Each activity that accepts `ACTION_SEND` for the mime type becomes one entry holding
     * package, activity class name, icon and label, in the order the package manager returns them.
     */
    private static ArrayList<ShareImageItem.ShareItemData> shareTools(Context context, String mimeType) {
        PackageManager manager = context.getPackageManager();
        ArrayList<ShareImageItem.ShareItemData> tools = new ArrayList<ShareImageItem.ShareItemData>();
        for (ResolveInfo info : manager.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(mimeType), 0)) {
            // This app's own share activities are left out so it is never offered as its own
            // target.
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                tools.add(new ShareImageItem.ShareItemData(info.activityInfo.packageName, info.activityInfo.name,
                        info.loadIcon(manager), String.valueOf(info.loadLabel(manager))));
            }
        }
        return tools;
    }

    /** The first {@code count} share targets for photos (videos, or texts), then a "More" entry. */
    public static ArrayList<ShareImageItem.ShareItemData> getTop3ShareTools(Context context, int count, boolean isVideo,
                                                                           boolean isText) {
        // `isText` wins over `isVideo`, and with both false the photo type is used.
        ArrayList<ShareImageItem.ShareItemData> all = shareTools(context, isText ? "text/plain" : isVideo ? "video/*" : "image/*");
        // The sublist is copied so that adding "More" does not change the full list. For example,
        // count 3 with five targets gives three targets plus "More", while count 3 with two
        // targets gives both plus "More".
        ArrayList<ShareImageItem.ShareItemData> top = new ArrayList<ShareImageItem.ShareItemData>(
                all.subList(0, Math.min(count, all.size())));
        // The "More" entry carries null package and class, unlike every queried target.
        top.add(new ShareImageItem.ShareItemData(null, null, context.getResources().getDrawable(R.drawable.share_more),
                context.getString(R.string.share_more)));
        return top;
    }

    public static ArrayList<ShareImageItem.ShareItemData> getAllShareTools(Context context, boolean isPhoto) {
        return shareTools(context, isPhoto ? "image/*" : "video/*");
    }

    public static ArrayList<ShareImageItem.ShareItemData> getAllShareTextTools(Context context) {
        return shareTools(context, "text/plain");
    }
}
