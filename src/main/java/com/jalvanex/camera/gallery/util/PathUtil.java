package com.jalvanex.camera.gallery.util;

import java.io.File;

public final class PathUtil {

    private PathUtil() {
    }

    /** The file name of a path. */
    public static String getDisplayName(String path) {
        return path == null ? null : new File(path).getName();
    }
}
