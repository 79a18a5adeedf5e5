package com.jalvanex.camera.gallery.view;

import com.jalvanex.camera.CameraApp;

import java.io.File;

/**
 * Folders of the gallery's own private data (backed up with the private box).
 */
public final class GalleryPaths {

    public static String tempDir = new File(CameraApp.getApplication().getFilesDir(), "gallery").getAbsolutePath();

    private GalleryPaths() {
    }
}
