/*
 * onDownloadStart uploads a start event and opens a horizontal progress dialog. onProgress moves
 * the dialog and closes it at 100, and onDownloadFailed uploads a failure event and closes it. The
 * ad methods open the same dialog and then call into the ad helper. release closes the dialog and
 * releases all ads, for the end of the screen.
 */
package com.jalvanex.camera.filterstore;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalvanex.camera.R;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.store.util.AdDialogHelper;

/**
 * Reports store downloads (kind 0 filter, 2 sticker, 3 pip) and shows their progress in a dialog
 * until they end; the download ad (loaded ahead by preloadAd) is shown beside the progress.
 */
public class FilterStatsReporter {
    private final Activity activity;
    private final AdDialogHelper adHelper;
    private ProgressDialog dialog;

    public FilterStatsReporter(Activity activity) {
        this.activity = activity;
        adHelper = new AdDialogHelper(activity);
    }

    /** Loads the download ad ahead, for a screen that shows it. */
    public void preloadAd() {
        adHelper.releaseIfUnused();
    }

    private void showAd() {
        showProgress();
        adHelper.releaseIfUnused();
        adHelper.showAd();
    }

    private void showProgress() {
        if (activity.isFinishing()) {
            return;
        }
        // The dialog is reused while it exists and rewound to 0 on every show.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(activity.getString(R.string.store_downloading));
            dialog.setMax(100);
        }
        dialog.setProgress(0);
        dialog.show();
    }

    public void onDownloadStart(int kind, String packageName) {
        // The remark joins kind and package with a colon, so kind 2 and package p give 2:p.
        BgDataUploader.uploadRemarkEvent("store_download_start", kind + ":" + packageName);
        showProgress();
    }

    public void showDownloadAd(int kind, String imageUrl) {
        showAd();
    }

    public void showFreeDownloadAd(boolean free, int kind, String imageUrl) {
        showAd();
    }

    public void onProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
            if (progress >= 100) {
                // dismiss also drops the dialog, so progress reported after 100 is ignored until a
                // new show.
                dismiss();
            }
        }
    }

    public void onDownloadFailed() {
        BgDataUploader.uploadOperatorEvent("store_download_failed");
        dismiss();
    }

    public void release() {
        dismiss();
        adHelper.releaseAll();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
