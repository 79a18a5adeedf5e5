package com.jalvanex.camera.image.collage.util;

/**
 * The width/height ratios a collage can take. RATIO_NAMES is indexed like CollageStyle.
 */
public class CollageRatios {
    public enum CollageStyle {
        RATIO_1_1(1f), RATIO_3_4(3f / 4f), RATIO_4_3(4f / 3f), RATIO_9_16(9f / 16f), RATIO_16_9(16f / 9f);

        public final float ratio;

        CollageStyle(float ratio) {
            this.ratio = ratio;
        }
    }

    public static final String[] RATIO_NAMES = {"1:1", "3:4", "4:3", "9:16", "16:9"};
}
