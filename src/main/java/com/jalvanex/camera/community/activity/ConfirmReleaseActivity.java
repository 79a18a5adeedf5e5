/*
 * Reads the picture once at start into memory and shows it with a publish button, which is enabled
 * only if the read worked. Publishing requires a signed-in user; without one the login prompt
 * opens and nothing is sent. The upload goes through StoreHttpUtil, which reports back to the
 * main-thread handler. A success posts the ImageEvent and closes the screen; a failure re-enables
 * the button so the user can retry.
 */
package com.jalvanex.camera.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.community.model.ImageEvent;
import com.jalvanex.camera.community.utils.CommunityUtils;
import com.jalvanex.camera.filterstore.utils.StoreHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import de.greenrobot.event.EventBus;

/**
 * The screen that confirms publishing a picture (a file path, or a content/file URI from a share)
 * to a topic. Publish sends it to the community server for the signed-in user; once it is posted,
 * an ImageEvent 2005 (the topic's posts changed) goes out and the screen closes.
 */
public class ConfirmReleaseActivity extends Activity {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TOPIC_ID = "com.jalvanex.camera.extra.TOPIC_ID";
    public static final String EXTRA_IMAGE_CHANGED = "image_changed";
    /**
     * The token travels in arg1 of the reply message, so the handler can ignore messages that are
     * not about this request.
     */
    private static final int TOKEN_PUBLISH = 3001;

    public static void startConfirmReleaseActivity(Activity activity, String path, int topicId, boolean imageChanged) {
        Intent intent = new Intent(activity, ConfirmReleaseActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_IMAGE_CHANGED, imageChanged);
        activity.startActivity(intent);
    }

    private byte[] picture;
    private Button publishButton;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen has begun finishing are dropped, so no toast or
            // event comes from a closed screen.
            if (msg.arg1 != TOKEN_PUBLISH || isFinishing()) {
                return;
            }
            // A what of 1 means success, and obj then has to be the posted CommunityItem, which
            // the cast requires.
            if (msg.what == 1) {
                ImageEvent event = new ImageEvent();
                event.setEventType(2005);
                event.setItem((com.jalvanex.camera.community.model.CommunityItem) msg.obj);
                EventBus.getDefault().post(event);
                Toast.makeText(ConfirmReleaseActivity.this, R.string.community_published, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Only a failure re-enables the button; a success finishes the screen with the
                // button still disabled.
                publishButton.setEnabled(true);
                Toast.makeText(ConfirmReleaseActivity.this, R.string.community_publish_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = read(getIntent().getStringExtra(EXTRA_PATH));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        if (picture != null) {
            image.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        }
        content.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        publishButton = new Button(this);
        publishButton.setId(R.id.community_publish);
        publishButton.setText(R.string.community_publish);
        // A picture that could not be read leaves the button disabled, so publish never runs with
        // null bytes.
        publishButton.setEnabled(picture != null);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        content.addView(publishButton);
        setContentView(content);
    }

    private void publish() {
        String userId = CommunityUtils.getUserId();
        // The button stays enabled on this path, so the user can tap again after signing in.
        if (TextUtils.isEmpty(userId)) {
            CommunityUtils.showLogin();
            return;
        }
        // The button is disabled before the request so a double tap cannot send the post twice.
        publishButton.setEnabled(false);
        // A missing topic extra gives topic id 0.
        StoreHttpUtil.publishPost(getIntent().getIntExtra(EXTRA_TOPIC_ID, 0), userId, picture, handler, TOKEN_PUBLISH);
    }

    /** The picture's bytes, or null when it cannot be read. */
    private byte[] read(String path) {
        if (path == null) {
            return null;
        }
        try {
            // Anything containing "://" is opened as a URI through the content resolver, and any
            // other string as a plain file path.
            InputStream in = path.contains("://") ? getContentResolver().openInputStream(Uri.parse(path))
                    : new FileInputStream(new File(path));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The whole file is copied into memory in 8 KB chunks.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure to open or read, including an unknown URI or a missing file, yields null
            // and no picture.
            return null;
        }
    }
}
