package com.jalvanex.camera.gallery.view;

/**
 * Set when the screen went off: the private box locks again.
 */
public final class ScreenStateHolder {

    public static boolean screenOff;

    private ScreenStateHolder() {
    }
}
