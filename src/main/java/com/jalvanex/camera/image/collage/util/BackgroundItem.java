package com.jalvanex.camera.image.collage.util;

/**
 * One entry of a background (or colour) list.
 */
public class BackgroundItem {
}
