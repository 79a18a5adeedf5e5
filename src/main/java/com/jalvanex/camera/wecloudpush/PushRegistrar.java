package com.jalvanex.camera.wecloudpush;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Registers the app for push messages on a channel. The push server is the maker's; the
 * registration is kept here, once per channel, for when messages can be had.
 */
public class PushRegistrar {
    private static final String KEY = "pref_push_registered_";

    public static void register(Context context, String channel) {
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putBoolean(KEY + channel, true).apply();
    }
}
