/*
 * Tests the topic detail screen against topic 7 on LocalServer, and holds three static helpers
 * that other test classes reuse: shownBitmap reads the bitmap behind an ImageView, assertColor
 * compares colours loosely, and waitFor pumps the main looper until a condition holds. The first
 * test opens the screen by its public action and checks the title and post images. The rest go
 * through openTopic7, which keeps its controller in opened so closeTopic can end the screen after
 * each test. Sign-in state goes through the user id preference, set before a click and cleared
 * after it.
 */
package com.jalvanex.camera.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jalvanex.camera.R;
import com.jalvanex.camera.community.adapter.TopicPostAdapter;
import com.jalvanex.camera.community.model.CommunityItem;
import com.jalvanex.camera.community.model.ImageEvent;
import com.jalvanex.camera.community.utils.CommunityUtils;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.camera.utils.ActivityLauncher;
import com.jalvanex.stubs.LocalServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicDetailsActivityTest {

    /** The bitmap an ImageView shows once Glide (or the screen) has set it, or null. */
    public static Bitmap shownBitmap(ImageView view) {
        Drawable d = view.getDrawable();
        // During a crossfade the image the fade ends on is the last layer, so that layer is the
        // one read.
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
        }
        // Checked before the plain BitmapDrawable case; a null drawable fails both checks and
        // gives null.
        if (d instanceof GlideBitmapDrawable) {
            return ((GlideBitmapDrawable) d).getBitmap();
        }
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * The pixel is the colour, within what Glide keeps of it: 16-bit decoding (RGB 565), and its disk cache's
     * JPEG copy when an earlier test loaded the same image.
     */
    public static void assertColor(String expected, int pixel) {
        int color = Color.parseColor(expected);
        // Each of red, green and blue may differ by up to 16, and alpha is ignored: for #8E3B12 a
        // pixel with red 136 passes (off by 6) while red 160 fails (off by 18).
        assertTrue(expected + " vs " + Integer.toHexString(pixel), Math.abs(Color.red(color) - Color.red(pixel)) <= 16
                && Math.abs(Color.green(color) - Color.green(pixel)) <= 16 && Math.abs(Color.blue(color) - Color.blue(pixel)) <= 16);
    }

    /** Runs the main looper (and its frames) until the condition holds or 30 s pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 10 ms of real time and advances the main looper's clock by 16 ms, so
        // 3000 rounds give about 30 s real and 48 s on the looper; it returns quietly if the
        // condition never holds, and the caller's assertions then fail.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void topicIntentShowsTheTopicAndItsPostImagesFromTheServer() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // An implicit intent: the action and package must resolve through the manifest to
        // TopicDetailsActivity, which the next assertion checks; the topic id goes in as the
        // string 7.
        Intent intent = new Intent("com.jalvanex.camera.action.SHOW_TOPIC_DETAILS").setPackage(context.getPackageName())
                .putExtra("topicId", "7");
        assertEquals(TopicDetailsActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        final TopicDetailsActivity topic = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup().get();
        final RecyclerView posts = (RecyclerView) topic.findViewById(R.id.qx);
        final ImageView titleImage = (ImageView) topic.findViewById(R.id.qp);
        // Ready means the title image and the first post row's image both have a bitmap, and the
        // text under R.id.qt equals R.string.er, the same sign openTopic7 waits for.
        waitFor(() -> shownBitmap(titleImage) != null && posts.getChildCount() > 0
                && shownBitmap(((TopicPostAdapter.PostHolder) posts.getChildViewHolder(posts.getChildAt(0))).image) != null
                && ((TextView) topic.findViewById(R.id.qt)).getText().toString().equals(topic.getString(R.string.er)));

        assertFalse(topic.isFinishing());
        assertEquals("Autumn Colours", ((TextView) topic.findViewById(R.id.qj)).getText().toString());
        // the topic's title picture as the server sends it (640 x 200, its colour)
        Bitmap title = shownBitmap(titleImage);
        assertEquals(640, title.getWidth());
        assertColor("#8E3B12", title.getPixel(10, 10));
        // the first post's picture, in the server's colour for post 701
        TopicPostAdapter adapter = (TopicPostAdapter) posts.getAdapter();
        assertTrue(adapter.getItemCount() >= 4);
        assertEquals("701", adapter.getItems().get(0).getId());
        Bitmap post = shownBitmap(((TopicPostAdapter.PostHolder) posts.getChildViewHolder(posts.getChildAt(0))).image);
        assertNotNull(post);
        assertColor("#B71C1C", post.getPixel(post.getWidth() / 2, post.getHeight() / 2));
    }

    /**
     * Set only by openTopic7; JUnit makes a new instance for each test, so it is null in tests
     * that open the screen any other way, and closeTopic then does nothing.
     */
    private ActivityController<TopicDetailsActivity> opened;

    @After
    public void closeTopic() {
        if (opened != null) {
            // Takes the screen through the rest of its lifecycle, so a topic screen from an
            // earlier test is not still alive when a later test posts events.
            opened.pause().stop().destroy();
        }
    }

    /** Topic 7 from the local server, with its first page of posts and its winners shown. */
    private TopicDetailsActivity openTopic7() throws Exception {
        LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailsActivity.class).putExtra("topicId", "7");
        opened = Robolectric.buildActivity(TopicDetailsActivity.class, intent).setup();
        final TopicDetailsActivity topic = opened.get();
        final RecyclerView posts = (RecyclerView) topic.findViewById(R.id.qx);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0
                && ((TextView) topic.findViewById(R.id.qt)).getText().toString().equals(topic.getString(R.string.er)));
        return topic;
    }

    @Test
    public void cameraButtonAsksForSignInThenOpensTheBannersCameraForTheTopic() throws Exception {
        TopicDetailsActivity topic = openTopic7();
        // An empty user id counts as signed out: the click gives the sign-in toast and starts
        // nothing.
        PrefsHelper.saveString(CommunityUtils.PREF_USER_ID, "");
        topic.findViewById(R.id.q8).performClick();
        assertEquals(topic.getString(R.string.community_sign_in), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(topic).getNextStartedActivity());

        PrefsHelper.saveString(CommunityUtils.PREF_USER_ID, "user-1");
        topic.findViewById(R.id.q8).performClick();
        // Cleared straight after the click; the shadow has already recorded the started intent, so
        // reading it afterwards is unaffected.
        PrefsHelper.saveString(CommunityUtils.PREF_USER_ID, "");
        // the topic's banner jumps (type 30) straight to the front camera (tab 1)
        Intent camera = shadowOf(topic).getNextStartedActivity();
        assertEquals("com.jalvanex.camera.action.CAPTURE_TO_EDIT_AND_PUBLISH", camera.getAction());
        // The topic id went in as the string 7 and must come out as the int 7.
        assertEquals(7, camera.getIntExtra(ActivityLauncher.EXTRA_TOPIC_ID, -1));
        assertEquals(1, camera.getIntExtra(ActivityLauncher.EXTRA_SELECT_TAB, -1));
    }

    /** A user the server bars from posting gets the forbidden dialog from the camera button, and no camera. */
    @Test
    public void cameraButtonShowsABarredUserTheForbiddenDialog() throws Exception {
        // Saved before the screen opens so it loads with the barred id; the wait below holds until
        // the community_forbidden_public flag reads true, and only then is the button clicked.
        PrefsHelper.saveString(CommunityUtils.PREF_USER_ID, "user-blocked");
        TopicDetailsActivity topic = openTopic7();
        waitFor(() -> PrefsHelper.getBoolean("community_forbidden_public"));
        topic.findViewById(R.id.q8).performClick();
        PrefsHelper.saveString(CommunityUtils.PREF_USER_ID, "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(topic).getNextStartedActivity());
    }

    @Test
    public void winnersLinkOpensTheWinners() throws Exception {
        TopicDetailsActivity topic = openTopic7();
        TextView link = (TextView) topic.findViewById(R.id.qt);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent winners = shadowOf(topic).getNextStartedActivity();
        assertEquals(WinnersActivity.class.getName(), winners.getComponent().getClassName());
        // The winners travel as a serializable ArrayList under the key list; two are expected, the
        // second being post 703.
        ArrayList<?> list = (ArrayList<?>) winners.getSerializableExtra("list");
        assertEquals(2, list.size());
        assertEquals("703", ((CommunityItem) list.get(1)).getId());
    }

    @Test
    public void removedPostEventTakesThePostOffTheList() throws Exception {
        TopicDetailsActivity topic = openTopic7();
        TopicPostAdapter adapter = (TopicPostAdapter) ((RecyclerView) topic.findViewById(R.id.qx)).getAdapter();
        int count = adapter.getItemCount();
        CommunityItem first = adapter.getItems().get(0);
        ImageEvent removed = new ImageEvent();
        removed.setEventType(2006);
        removed.setItem(first);
        // Checked at once with no looper run, so the screen must drop the post while EventBus is
        // still delivering the event on this thread.
        EventBus.getDefault().post(removed);
        assertEquals(count - 1, adapter.getItemCount());
        // Post 701 was first before the event, so a different first id shows the removal took off
        // the right row.
        assertFalse("701".equals(adapter.getItems().get(0).getId()));
    }
}
