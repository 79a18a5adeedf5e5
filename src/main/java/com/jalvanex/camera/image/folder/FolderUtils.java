package com.jalvanex.camera.image.folder;

import java.io.File;

/**
 * File and folder moves of the private box's backup and restore.
 */
public final class FolderUtils {

    private FolderUtils() {
    }

    public static boolean deletePath(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes a file or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Moves everything inside from into to, merging folders and replacing files. */
    public static boolean movePath(String from, String to) {
        File src = new File(from);
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            File dest = new File(to, child.getName());
            if (child.isDirectory()) {
                dest.mkdirs();
                ok &= movePath(child.getAbsolutePath(), dest.getAbsolutePath());
            } else {
                dest.getParentFile().mkdirs();
                dest.delete();
                ok &= child.renameTo(dest);
            }
        }
        return ok;
    }

    /** Empties a folder, keeping it. */
    public static void cleanupDir(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }
}
