package com.jalvanex.camera.tracker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;

/**
 * Counts the user's engagement events (saves, downloads, captures) in the default preferences.
 */
public class DownloadTracker {
    private static final String KEY_SAVE_CLICKS = "pref_tracker_save_clicks";

    private static final String KEY_DOWNLOAD_CLICKS = "pref_tracker_download_clicks";

    private static final String KEY_CAPTURES = "pref_tracker_captures";

    private static final String KEY_PROMPT_SHOWN = "pref_tracker_prompt_shown";

    /** Captures and saves after which the rating prompt is offered. */
    private static final int PROMPT_AFTER = 10;

    /** Counts one press of a save button. */
    public static void onSaveClick() {
        count(KEY_SAVE_CLICKS);
    }

    /** Counts one press of a download button in the store. */
    public static void trackDownloadClick() {
        count(KEY_DOWNLOAD_CLICKS);
    }

    /** Counts one picture taken. */
    public static void recordCapture() {
        count(KEY_CAPTURES);
    }

    /** The rating prompt has been shown once: nothing more is counted for it. */
    public static boolean isDisabled() {
        return prefs().getBoolean(KEY_PROMPT_SHOWN, false);
    }

    public static boolean shouldShow(Activity activity) {
        SharedPreferences prefs = prefs();
        return !activity.isFinishing() && !isDisabled()
                && prefs.getInt(KEY_CAPTURES, 0) + prefs.getInt(KEY_SAVE_CLICKS, 0) >= PROMPT_AFTER;
    }

    /** Asks the user to rate the app in the market, once. */
    public static void show(final Activity activity) {
        prefs().edit().putBoolean(KEY_PROMPT_SHOWN, true).apply();
        new AlertDialog.Builder(activity).setMessage(R.string.camera_rate_message)
                .setNegativeButton(R.string.camera_rate_later, null)
                .setPositiveButton(R.string.camera_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (RuntimeException e) {
                            // no market app on this device
                        }
                    }
                }).show();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    private static void count(String key) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
