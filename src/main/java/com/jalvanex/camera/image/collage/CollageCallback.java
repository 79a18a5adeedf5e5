package com.jalvanex.camera.image.collage;

/**
 * The collage screen's name for {@link CollageTouchCallback}.
 */
public interface CollageCallback extends CollageTouchCallback {
}
