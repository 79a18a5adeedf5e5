package com.jalvanex.camera.mainbanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvanex.camera.utils.ActivityLauncher;

/**
 * Follows a banner: opens the screen its jump type names. from tells where it was tapped
 * (2: a community topic); params may hold the topic id the picture is for.
 */
public class BannerLauncher {

    public static void launch(Activity activity, int type, String value, int from, String params) {
        int topicId = 0;
        if (!TextUtils.isEmpty(params) && TextUtils.isDigitsOnly(params)) {
            topicId = Integer.parseInt(params);
        }
        if (type == BannerItem.TYPE_FRONT_CAMERA || type == BannerItem.TYPE_BACK_CAMERA) {
            ActivityLauncher.openCamera(activity, false, type == BannerItem.TYPE_BACK_CAMERA ? 2 : 1, topicId, -1);
        } else if (type == BannerItem.TYPE_DYNAMIC_CAMERA) {
            ActivityLauncher.openDynamicCamera(activity, 0, topicId, -1);
        } else if (type == BannerItem.TYPE_URL && !TextUtils.isEmpty(value)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
        } else {
            ActivityLauncher.openGallery(activity, topicId);
        }
    }
}
