package com.jalvanex.camera.filterstore.imageloade;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/** The app's folder of store files (zip packs to import, shared previews). */
public class BitmapFileSaver {
    public static String getDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "jalvanex/store");
        dir.mkdirs();
        return dir.getPath();
    }

    /** Where the VIP screen writes the image it shares. */
    public static String getShareImagePath() {
        return new File(getDirectory(), "share_image.png").getPath();
    }

    /** Writes the bitmap as a PNG into the folder; its path, or null when it cannot be written. */
    public static String save(Bitmap bitmap) {
        File file = new File(getDirectory(), "share_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
