/*
 * Reads the file path from the intent and plays that file in a VideoView that fills the column
 * under a title. The screen closes at once when no path is given.
 */
package com.jalvanex.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.theme.CustomThemeActivity;

/**
 * The video editor for dynamic photos: it opens on the video at the given path and plays it; it
 * offers no edits.
 */
public class VideoEditActivity extends CustomThemeActivity {
    public static final String EXTRA_PATH = "com.jalvanex.camera.extra.PATH";
    public static final String EXTRA_IS_PRIVATE = "com.jalvanex.camera.extra.IS_PRIVATE";

    /**
     * Callers start the editor through this method so the extras are set under the keys this class
     * reads. The requestCode comes back to the caller's onActivityResult.
     */
    public static void startVideoEditActivity(Activity activity, String path, int requestCode, boolean isPrivate) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_IS_PRIVATE, isPrivate);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // With no path there is nothing to play, so the screen finishes before any content view is
        // set.
        if (path == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.gallery_video_edit_title);
        title.setTextSize(20);
        layout.addView(title);
        VideoView video = new VideoView(this);
        layout.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
        // The extra is a plain file system path, turned into a file URI here. Playback is
        // requested as soon as the screen opens.
        video.setVideoURI(Uri.fromFile(new java.io.File(path)));
        video.start();
    }
}
