/*
 * Resolves the app's version code once per process. A positive value saved in AppSettings is used
 * first; otherwise the number is parsed from a raw resource and saved for later runs. The other
 * checks compare the cached code with fixed values.
 */
package com.jalvanex.camera.version;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.utils.AppSettings;

import java.io.InputStream;

/**
 * App version
 */
public class AppVersion {
    public static String getVersionString() {
        return Integer.toString(getVersionCode());
    }

    /**
     * -1 marks the code as not yet loaded.
     */
    private static int cachedVersion = -1;

    public static int getVersionCode() {
        if (cachedVersion == -1) {
            int setting = AppSettings.getSavedVersionCode();
            if (setting > 0) {
                cachedVersion = setting;
            } else {
                try {
                    InputStream is = CameraApp.getApplication().getResources().openRawResource(R.raw.a3);
                    // available() is taken as the full resource length, and the text must be a
                    // plain decimal integer or parseInt throws.
                    byte[] data = new byte[is.available()];
                    is.read(data);
                    cachedVersion = Integer.parseInt(new String(data));
                    AppSettings.setSavedVersionCode(cachedVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure 101 is returned without caching it, so the next call tries the
                    // resource again.
                    return 101;
                }
            }
        }
        return cachedVersion;
    }

    public static boolean isNotLegacyVersion() {
        return getVersionCode() != 121;
    }

    /**
     * True for code 11102; any other code falls through to isRestricted, which returns false.
     */
    public static boolean isUnlocked() {
        int version = getVersionCode();
        if (version == 11102) {
            return true;
        }
        return isRestricted();
    }

    /** Always false; only makes sure the version code is loaded. */
    public static boolean isRestricted() {
        getVersionCode();
        return false;
    }
}
