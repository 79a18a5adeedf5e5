package com.jalvanex.camera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The screen that confirms publishing a picture to a topic. It shows the picture; the publishing
 * itself belongs to the community job.
 */
public class ConfirmReleaseActivity extends Activity {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TOPIC_ID = "com.jalvanex.camera.extra.TOPIC_ID";
    public static final String EXTRA_IMAGE_CHANGED = "image_changed";

    public static void startConfirmReleaseActivity(Activity activity, String path, int topicId, boolean imageChanged) {
        Intent intent = new Intent(activity, ConfirmReleaseActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_IMAGE_CHANGED, imageChanged);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        setContentView(image);
    }
}
