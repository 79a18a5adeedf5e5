package com.jalvanex.camera.image;

/**
 * The media type codes held in BitmapBean.mType.
 */
public final class MediaTypes {

    /** An image decoded whole. */
    public static final int IMAGE = 0;
    /** A large photo, shown in tiles. */
    public static final int TILED_IMAGE = 1;
    public static final int GIF = 2;
    /** An image shown with its rotation (network items). */
    public static final int ROTATABLE_IMAGE = 3;
    public static final int VIDEO = 4;

    private MediaTypes() {
    }

    public static boolean isImage(int type) {
        return type >= IMAGE && type <= ROTATABLE_IMAGE;
    }

    public static boolean isVideo(int type) {
        return type == VIDEO;
    }

    public static boolean isGif(int type) {
        return type == GIF;
    }

    public static boolean isTiledImage(int type) {
        return type == TILED_IMAGE;
    }

    public static boolean isPhoto(int type) {
        return type == IMAGE || type == TILED_IMAGE;
    }

    public static boolean isRotatable(int type) {
        return type == ROTATABLE_IMAGE;
    }

    /** The type of a MediaStore mime type and size. */
    public static int fromMime(String mime, int width, int height) {
        if (mime == null) {
            return IMAGE;
        }
        if (mime.startsWith("video")) {
            return VIDEO;
        }
        if (mime.equals("image/gif")) {
            return GIF;
        }
        return Math.max(width, height) > 2048 ? TILED_IMAGE : IMAGE;
    }
}
