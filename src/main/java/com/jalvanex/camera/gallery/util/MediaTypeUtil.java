/*
 * Small string helpers for MIME types: normalize cleans a raw type for comparison, and the two
 * tests look only at its top-level prefix.
 */
package com.jalvanex.camera.gallery.util;

import java.util.Locale;

/**
 * Mime type tests.
 */
public final class MediaTypeUtil {

    private MediaTypeUtil() {
    }

    /** Lower case, parameters dropped: "Image/JPEG; q=1" gives "image/jpeg". */
    public static String normalize(String mime) {
        if (mime == null) {
            return "";
        }
        // Everything from the first semicolon on is dropped before trimming and lower-casing, and
        // a null type gives an empty string.
        int semi = mime.indexOf(';');
        return (semi >= 0 ? mime.substring(0, semi) : mime).trim().toLowerCase(Locale.US);
    }

    public static boolean isImage(String mime) {
        // The prefix test is case-sensitive, so "Image/png" fails here; pass the type through
        // normalize first.
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isVideo(String mime) {
        return mime != null && mime.startsWith("video/");
    }
}
