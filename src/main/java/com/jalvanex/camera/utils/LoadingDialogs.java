package com.jalvanex.camera.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalvanex.camera.R;

/** The app's spinner dialog while something loads. */
public class LoadingDialogs {
    public static ProgressDialog showLoadingDialog(Activity activity, boolean cancelable, boolean cancelOnTouchOutside) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.store_loading));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /** The spinner shown while a picture is being saved; it cannot be cancelled. */
    public static ProgressDialog createSaveDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.editor_saving));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
