/*
 * Reads a resource version number from a raw resource once and caches it in a static field;
 * try-with-resources closes the stream on every path.
 */
package com.jalvanex.camera.version;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;

import java.io.InputStream;

/**
 * Resource version
 */
public class ResourceVersion {
    public static String getVersionString() {
        return Integer.toString(getVersionCode());
    }

    private static int cachedValue = -1;

    public static int getVersionCode() {
        if (cachedValue == -1) {
            try (InputStream is = CameraApp.getApplication().getResources().openRawResource(R.raw.a1)) {
                byte[] data = new byte[is.available()];
                is.read(data);
                cachedValue = Integer.parseInt(new String(data));
            } catch (Exception e) {
                // On failure 0 is returned and nothing is cached, so the next call reads the
                // resource again. A resource whose text parses to -1 is also re-read on every
                // call.
                return 0;
            }
        }
        return cachedValue;
    }
}
