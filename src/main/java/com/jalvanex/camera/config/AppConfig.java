package com.jalvanex.camera.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalvanex.camera.CameraApp;

/**
 * The install's attribution (buy channel, where the user came from) and the notification
 * settings, kept in the "app_config" preferences.
 */
public class AppConfig {
    private static AppConfig sInstance;

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public String getBuyChannel() {
        return prefs().getString("buy_channel", "");
    }

    public String getUseFrom() {
        return prefs().getString("use_from", "");
    }

    /** The product key the notification service knows this app by; 0 when none is configured. */
    public int getNotificationKey() {
        return prefs().getInt("notification_key", 0);
    }

    /** What the notification service targets on: the buy channel and where the user came from. */
    public Bundle getNotificationData() {
        Bundle data = new Bundle();
        data.putString("buy_channel", getBuyChannel());
        data.putString("use_from", getUseFrom());
        return data;
    }

    public boolean isNotificationDisabled() {
        return prefs().getBoolean("notification_disabled", false);
    }
}
