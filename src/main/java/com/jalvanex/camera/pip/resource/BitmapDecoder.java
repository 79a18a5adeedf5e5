/*
 * StreamDecoder that decodes the stream with BitmapFactory.decodeStream and returns the Bitmap, or
 * null, as an Object.
 */
package com.jalvanex.camera.pip.resource;

import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecoder implements StreamDecoder {
    @Override
    public Object decode(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }
}
