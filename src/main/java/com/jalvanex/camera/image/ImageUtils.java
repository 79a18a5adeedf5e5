package com.jalvanex.camera.image;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image helpers.
 */
public class ImageUtils {

    /** A time as the photo file names carry it, e.g. 20261216_073000. */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }
}
