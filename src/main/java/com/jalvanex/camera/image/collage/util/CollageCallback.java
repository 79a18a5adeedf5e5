package com.jalvanex.camera.image.collage.util;

/**
 * The editor's name for {@link CollageEditCallback}.
 */
public interface CollageCallback extends CollageEditCallback {
}
