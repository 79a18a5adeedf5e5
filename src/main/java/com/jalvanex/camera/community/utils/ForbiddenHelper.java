/*
 * A single shared instance puts up an alert built from the forbidden title and message strings.
 * Its OK button carries no listener, so pressing it only closes the alert.
 */
package com.jalvanex.camera.community.utils;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.jalvanex.camera.R;

/**
 * Tells a user the community server has barred from posting.
 */
public class ForbiddenHelper {
    private static final ForbiddenHelper INSTANCE = new ForbiddenHelper();

    public static ForbiddenHelper getInstance() {
        return INSTANCE;
    }

    public void showForbiddenDialog(Activity activity) {
        // A null or finishing activity gets no dialog, since a dialog shown on a closing window
        // cannot attach.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.community_forbidden_title)
                .setMessage(R.string.community_forbidden_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
