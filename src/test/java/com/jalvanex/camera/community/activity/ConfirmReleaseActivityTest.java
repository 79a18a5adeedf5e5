/*
 * Drives one publish end to end: writes a 40 x 30 magenta JPEG to the cache directory, opens
 * ConfirmReleaseActivity through its static starter from a bare host activity, taps publish as a
 * signed-in user and waits for the screen to finish. It then checks the event posted on EventBus,
 * the first post of topic 8 on LocalServer, and the bytes served at the new post's URL.
 */
package com.jalvanex.camera.community.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalvanex.camera.R;
import com.jalvanex.camera.community.model.CommunityItem;
import com.jalvanex.camera.community.utils.CommunityUtils;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.stubs.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReleaseActivityTest {

    /** Hears the "topic's posts changed" event that a publish sends. */
    public static class Published {
        public CommunityItem item;

        public void onEvent(com.jalvanex.camera.community.model.ImageEvent event) {
            if (event.getType() == 2005) {
                item = event.getItem();
            }
        }
    }

    @Test
    public void publishPostsThePictureToTheTopicAndTellsTheTopicScreen() throws Exception {
        LocalServer.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "PCamera-test.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity collage = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmReleaseActivity.startConfirmReleaseActivity(collage, file.getAbsolutePath(), 8, true);
        // The starter only asks the host to start the screen, so the test builds the activity from
        // the intent the shadow recorded; the screen then gets exactly the extras the starter set,
        // such as topic 8.
        Intent intent = org.robolectric.Shadows.shadowOf(collage).getNextStartedActivity();
        final ConfirmReleaseActivity confirm = Robolectric.buildActivity(ConfirmReleaseActivity.class, intent).setup().get();
        Published published = new Published();
        // Registered before the click so the event posted during the publish is not missed.
        EventBus.getDefault().register(published);
        PrefsHelper.saveString(CommunityUtils.PREF_USER_ID, "user-1");
        confirm.findViewById(R.id.community_publish).performClick();
        // waitFor stops after its 3000 rounds without failing, so the isFinishing assertion below
        // is what catches a publish that never ends.
        TopicDetailsActivityTest.waitFor(confirm::isFinishing);
        PrefsHelper.saveString(CommunityUtils.PREF_USER_ID, "");
        EventBus.getDefault().unregister(published);

        assertTrue(confirm.isFinishing());
        assertEquals(8, published.item.getTopicId());
        JSONObject page = new JSONObject(StoreNetUtil.request("/community/topic?id=8&page=1", null));
        assertEquals(published.item.getId(), page.getJSONArray("items").getJSONObject(0).getString("id"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(published.item.getUrl()).openStream()) {
            in.transferTo(served);
        }
        // Compared with the file's bytes rather than the bitmap, so JPEG loss at quality 90 plays
        // no part; the upload must be served back unchanged.
        assertArrayEquals(Files.readAllBytes(file.toPath()), served.toByteArray());
    }
}
