/*
 * Returns a Resources object for a sticker pack, found either by installed package name through
 * the PackageManager or by parsing a package archive at a file path. It returns null whenever the
 * package can't be found or read. The instance is a lazily created singleton, and getInstance is
 * synchronized.
 */
package com.jalvanex.camera.filterstore.store;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.jalvanex.camera.CameraApp;

/** The resources of a sticker pack: an installed pack app, or a pack package file on disk. */
public class ResourceStoreManager {
    private static ResourceStoreManager instance;

    public static synchronized ResourceStoreManager getInstance() {
        if (instance == null) {
            instance = new ResourceStoreManager();
        }
        return instance;
    }

    public Resources getPackageResources(String packageName) {
        try {
            return CameraApp.getApplication().getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public Resources getFileResources(String path, String packageName) {
        PackageManager manager = CameraApp.getApplication().getPackageManager();
        // A null path skips parsing and ends in null, the same as an archive that can't be parsed.
        PackageInfo info = path == null ? null : manager.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // Both source dirs are pointed at the archive so getResourcesForApplication reads
        // resources from a file that isn't installed.
        app.sourceDir = path;
        app.publicSourceDir = path;
        try {
            return manager.getResourcesForApplication(app);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
