/*
 * Strategy that DiskCache.load uses to turn a file's input stream into an object.
 */
package com.jalvanex.camera.pip.resource;

import java.io.InputStream;

public interface StreamDecoder {
    Object decode(InputStream is);
}
