package com.jalvanex.camera.camera;

import android.app.Activity;
import android.content.Intent;

/**
 * Returns to the camera's photo tab, where the sticker bar offers the sticker pack just got.
 */
public class StickerLauncher {

    public static void launchWithSticker(Activity activity, String packageName) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.jalvanex.camera.extra.SELECT_TAB", 1);
        activity.startActivity(intent);
    }

    public static void openStickerEditor(Activity activity, String packageName) {
        launchWithSticker(activity, packageName);
    }
}
