package com.jalvanex.camera.community.utils;

import com.jalvanex.camera.CameraApp;

import java.io.File;

/**
 * Removes the community's temporary files (pictures prepared for sharing a post).
 */
public class CommunityCleaner {
    private static final CommunityCleaner INSTANCE = new CommunityCleaner();

    public static CommunityCleaner getInstance() {
        return INSTANCE;
    }

    /** The folder the community's temporary files go to. */
    public static File getTempDir() {
        return new File(CameraApp.getApplication().getCacheDir(), "community");
    }

    public void clear() {
        File[] files = getTempDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
