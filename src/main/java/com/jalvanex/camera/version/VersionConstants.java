/*
 * Returns fixed build and version values. Build number 210 is written in both getters, so the two
 * must change together.
 */
package com.jalvanex.camera.version;

/**
 * Version constants
 */
public class VersionConstants {
    public static int getBuildNumber() {
        return 210;
    }

    public static String getBuildNumberString() {
        return String.valueOf(210);
    }

    public static String getVersionName() {
        return "1.08";
    }
}
