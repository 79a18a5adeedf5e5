package com.jalvanex.camera.camera;

/**
 * Fixed camera choices.
 */
public class CameraConfig {
    /** The single picture: no collage. */
    public static final Collage defaultCollage = new Collage(0, 1, 1);

    /** The collages offered, the single picture first. */
    public static final Collage[] COLLAGES = {
            defaultCollage, new Collage(1, 2, 1), new Collage(2, 1, 2), new Collage(3, 2, 2),
            new Collage(4, 1, 3), new Collage(5, 3, 1)};

    /** Width / height of a whole collage picture (3:4 portrait). */
    public static final float COLLAGE_RATIO = 0.75f;
}
