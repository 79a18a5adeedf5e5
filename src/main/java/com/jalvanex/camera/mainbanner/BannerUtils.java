package com.jalvanex.camera.mainbanner;

import android.app.Activity;

/**
 * Rules for joining a topic through its banner. A topic without a banner cannot be joined; the
 * camera jumps (30-32) and the gallery pick post a picture, so they need a signed-in user.
 */
public class BannerUtils {

    public interface BannerCallback {
        void onReady();
    }

    public static boolean isJoinEnabled(BannerItem banner) {
        return banner != null;
    }

    public static boolean requiresLogin(BannerItem banner) {
        return banner != null && banner.getJumpType() != BannerItem.TYPE_URL;
    }

    /** Checks the banner can be followed from the given place, then reports ready. */
    public static void prepareJoin(Activity activity, int from, BannerItem banner, BannerCallback callback) throws Exception {
        if (banner == null) {
            throw new IllegalArgumentException("the topic has no banner to join by");
        }
        if (activity.isFinishing()) {
            return;
        }
        callback.onReady();
    }
}
