package com.jalvanex.camera.adfilter;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvanex.camera.CameraApp;

/**
 * One switch of the test-mode dialog. Its state is kept in the "ad_filters" preferences under its
 * display name, which is also its key.
 */
public abstract class AdAdapter {
    public abstract String getDisplayName();

    public String getKey() {
        return getDisplayName();
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("ad_filters", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs().getBoolean(getKey(), false);
    }

    public void onEnable() {
        prefs().edit().putBoolean(getKey(), true).apply();
    }

    public void onDisable() {
        prefs().edit().putBoolean(getKey(), false).apply();
    }
}
