/*
 * share first checks that the Facebook app is installed, then starts an image send aimed at it and
 * keeps the callback as pending. The screen's onActivityResult must pass results through
 * getCallbackManager(). Its handler claims only this request code and hands the result to the
 * pending callback once.
 */
package com.jalvanex.camera.facebooksdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;

import java.io.File;

/**
 * Shares an image with a link and text to the Facebook app. The outcome comes back as the
 * share's activity result, which the screen hands to {@link #getCallbackManager()}.
 */
public class FacebookShareHelper {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int REQUEST_SHARE = 0xFB0;
    private final Activity activity;
    private FacebookShareCallback pending;
    private final CallbackManager callbackManager = new CallbackManager() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_SHARE || pending == null) {
                return false;
            }
            // Cleared before the callback runs, so a duplicate result finds nothing, and a
            // callback that starts a new share keeps its own pending callback.
            FacebookShareCallback callback = pending;
            pending = null;
            // Any result other than OK, including a cancel, counts as a failure.
            if (resultCode == Activity.RESULT_OK) {
                callback.onShared();
            } else {
                callback.onShareFailed();
            }
            return true;
        }
    };

    public FacebookShareHelper(Activity activity) {
        this.activity = activity;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void share(String imagePath, String url, String text, FacebookShareCallback callback) {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (callback != null) {
                callback.onShareFailed();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE).setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // Only one share is tracked; starting another before a result arrives replaces the earlier
        // callback.
        pending = callback;
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }
}
