package com.jalvanex.camera.image.shareimage;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a community post from its screen: sends the post's address to the app the user picks.
 */
public class ShareImageHelper {
    private Activity activity;

    public ShareImageHelper(Activity activity) {
        this.activity = activity;
    }

    /** Opens the system share sheet with the text and the picture's address. */
    public void shareLink(String text, String url) {
        if (activity == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text == null || text.isEmpty() ? url : text + " " + url);
        activity.startActivity(Intent.createChooser(send, null));
    }

    public void release() {
        activity = null;
    }
}
