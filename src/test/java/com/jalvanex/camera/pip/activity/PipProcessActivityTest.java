/*
 * Drives the picture-in-picture edit screen under Robolectric with native graphics, so the saved
 * bitmap holds real pixels that can be measured. Photos come from TestMedia; the screen is opened
 * either by the gallery's pick flow or through PipProcessActivity.startPipProcessActivity, and
 * each test waits until the photo is drawn before pressing save or back. The assertions then read
 * the activity result, the started intents and, for a plain save, the file behind the media URI
 * handed to the viewer.
 */
package com.jalvanex.camera.pip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.jalvanex.camera.activity.ImageEditActivity;

import com.jalvanex.camera.R;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.gallery.common.GalleryItem;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipProcessActivityTest {
    @Test
    public void galleryPipPickOpensThePhotoAndSaveWritesTheScene() throws Exception {
        // One photo is enough, since the test taps the first gallery item.
        TestMedia.addPhotos(1);
        // This action makes the gallery's pick start an activity for a result, and that started
        // intent is reused unchanged to open the PIP screen.
        Intent pick = new Intent("com.jalvanex.camera.action.PICK_TO_PIP_EDIT")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        // Items load in the background, so wait until at least one GalleryItem exists before
        // tapping.
        TestMedia.idleUntil(() -> !TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).isEmpty());
        TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).get(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        // The request code ties the started activity to the pick-to-edit flow.
        assertEquals(GalleryActivity.REQUEST_CODE_PICK_TO_EDIT, started.requestCode);

        final PipProcessActivity pip = Robolectric.buildActivity(PipProcessActivity.class, started.intent).setup().get();
        final ImageView shown = TestMedia.find(pip.findViewById(R.id.a__), ImageView.class).get(0);
        // Wait for the photo to be drawn so the save has an image to render.
        TestMedia.idleUntil(() -> shown.getDrawable() != null);
        pip.findViewById(R.id.a_9).performClick();
        // Idling with two seconds of simulated time lets the save and the steps queued after it
        // finish before the checks.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        assertEquals(Activity.RESULT_OK, shadowOf(pip).getResultCode());
        Intent viewer = shadowOf(pip).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's data is a media URI; its _data column holds the file path to decode.
        Cursor c = pip.getContentResolver().query(viewer.getData(), new String[] {"_data"}, null, null, null);
        c.moveToFirst();
        Bitmap saved = BitmapFactory.decodeFile(c.getString(0));
        c.close();
        // the 40x30 photo cropped to the scene's 3:4, its middle framed over a dimmed copy
        assertEquals(23, saved.getWidth());
        // The height keeps the photo's 30 pixels, and 30 × 3 / 4 = 22.5 gives the width of 23
        // asserted above.
        assertEquals(30, saved.getHeight());
        // Pixel (1, 1) lies in the dimmed border, so its red stays below 0xA0; (11, 15) sits near
        // the centre of the 23 × 30 result, inside the framed middle, so it stays bright.
        assertTrue(Color.red(saved.getPixel(1, 1)) < 0xA0);
        assertTrue(Color.red(saved.getPixel(11, 15)) > 0xE0);
    }

    /** The PIP screen on one photo, opened by the given intent action (or none). */
    private static PipProcessActivity openOnPhoto(String action) throws Exception {
        // Opening through startPipProcessActivity and then taking the intent it started means the
        // test gets the same extras a real caller would send.
        Uri photo = TestMedia.addPhotos(1).get(0);
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        PipProcessActivity.startPipProcessActivity(camera, photo.toString(), false, "", 0);
        // setAction with null leaves the intent with no action; topic id 7 is added so a test can
        // check it arrives at the editor.
        Intent intent = shadowOf(camera).getNextStartedActivity().setAction(action)
                .putExtra("com.jalvanex.camera.extra.TOPIC_ID", 7);
        final PipProcessActivity pip = Robolectric.buildActivity(PipProcessActivity.class, intent).setup().get();
        final ImageView shown = TestMedia.find(pip.findViewById(R.id.a__), ImageView.class).get(0);
        // The helper returns only once the photo is drawn, so callers can press save or back right
        // away.
        TestMedia.idleUntil(() -> shown.getDrawable() != null);
        return pip;
    }

    @Test
    public void publishActionSavesAndOpensTheEditorForTheTopicUpright() throws Exception {
        // With this action, saving opens the editor instead of the viewer.
        PipProcessActivity pip = openOnPhoto("com.jalvanex.camera.action.PIP_CAPTURE_TO_EDIT_AND_PUBLISH");
        pip.findViewById(R.id.a_9).performClick();
        ShadowLooper.idleMainLooper();
        Intent editor = shadowOf(pip).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // The topic id passes through unchanged and the degree extra is 0, so the editor receives
        // the image upright.
        assertEquals(7, editor.getIntExtra("com.jalvanex.camera.extra.TOPIC_ID", -1));
        assertEquals(0, editor.getIntExtra("degree", -1));
        assertTrue(pip.isFinishing());
    }

    @Test
    public void backAsksAndConfirmingLeavesWithoutSaving() throws Exception {
        PipProcessActivity pip = openOnPhoto(null);
        // Back only opens a confirmation dialog; the screen keeps running until its positive
        // button is pressed.
        pip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(pip.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pip.isFinishing());
        // No activity is started on the way out, so nothing is saved or shown.
        assertNull(shadowOf(pip).getNextStartedActivity());
    }
}
