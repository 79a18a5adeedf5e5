/*
 * Drives the photo viewer through its actions as a user would: tapping toolbar buttons, picking
 * entries from the more dialog and confirming dialogs, then checking the pager's photos, the files
 * on disk and the intents the viewer starts. Most tests begin with
 * PictureViewRouteTest.openFromCamera, which leaves two photos in the pager, and read the shown
 * photo through current. Work the viewer does in the background is awaited with
 * TestMedia.idleUntil before asserting. The private box's password and stored entries carry over
 * between tests, so setUp empties them before each one.
 */
package com.jalvanex.camera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.gallery.encrypt.EncryptConfig;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.image.activity.MoreInfoActivity;
import com.jalvanex.camera.media.DynamicMediaUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureViewJobsTest {

    /**
     * Runs before every test, so a password or stored entry left by an earlier test (the move test
     * sets both) cannot change what the viewer lists.
     */
    @Before
    public void setUp() {
        TestMedia.emptyPrivateBox();
    }

    /**
     * Takes the first ImagePreviewView found depth first in the window and returns the bean at its
     * current page; ad pages are beans in the same list, so this is an ad bean if the pager sits
     * on one.
     */
    private static BitmapBean current(PictureViewActivity viewer) {
        ImagePreviewView view = TestMedia.find(viewer.getWindow().getDecorView(), ImagePreviewView.class).get(0);
        return view.getData().get(view.getPosition());
    }

    /**
     * Presses the positive button of the most recently shown dialog, which must be a support
     * AlertDialog or the cast fails, then idles the main looper so the work the click posts runs
     * before the caller asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Deletes the shown photo after confirming: one of the two photos remains and its file is
     * gone. No wait follows confirm, so the delete must be done within that single looper idle.
     */
    @Test
    public void deleteRemovesThePhotoAndItsFile() throws Exception {
        final PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        File file = new File(current(viewer).mPath);
        viewer.findViewById(R.id.wt).performClick();
        confirm();
        assertEquals(1, PictureViewRouteTest.photos(viewer));
        assertFalse(file.exists());
    }

    @Test
    public void moveIntoThePrivateBoxAndBackOut() throws Exception {
        // A password is stored before the viewer opens; setUp clears it again for later tests.
        EncryptConfig.getInstance().getPassword().setPassword("1234".getBytes("UTF-8"));
        final PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        File file = new File(current(viewer).mPath);
        viewer.findViewById(R.id.ws).performClick();
        confirm();
        // The move runs off the main thread, so the count is polled rather than asserted straight
        // after confirm.
        TestMedia.idleUntil(() -> PictureViewRouteTest.photos(viewer) == 1);
        assertEquals(1, PictureViewRouteTest.photos(viewer));
        assertFalse(file.exists());

        // A second viewer, started with entrance extra 3, is expected to list the one moved photo
        // as a still image.
        Intent intent = new Intent(viewer, PictureViewActivity.class).putExtra(PictureViewActivity.EXTRA_ENTRANCE, 3);
        final PictureViewActivity box = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> PictureViewRouteTest.photos(box) == 1);
        assertTrue(MediaTypes.isImage(current(box).mType));
        box.findViewById(R.id.wr).performClick(); // shared as the plain JPEG, not the stored form
        // Robolectric records started activities instead of running them; the share goes through a
        // chooser whose EXTRA_INTENT holds the actual send intent.
        TestMedia.idleUntil(() -> shadowOf(box).peekNextStartedActivity() != null);
        Intent send = shadowOf(box).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // a file uri may not leave the app
        byte[] head = new byte[2];
        try (java.io.InputStream in = box.getContentResolver().openInputStream(stream)) {
            assertEquals(2, in.read(head));
        }
        // Masking each byte with 0xFF undoes Java's signed bytes: head = {(byte) 0xFF, (byte)
        // 0xD8} gives (0xFF << 8) | 0xD8 = 0xFFD8, the JPEG start-of-image marker; without the
        // mask the first byte would sign-extend to a negative int.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        box.findViewById(R.id.wn).performClick(); // set as: the plain copy too
        // aa2 is the entry picked in the more dialog; the chooser it starts wraps an intent whose
        // data must also be a content uri.
        ShadowDialog.getLatestDialog().findViewById(R.id.aa2).performClick();
        TestMedia.idleUntil(() -> shadowOf(box).peekNextStartedActivity() != null);
        Intent attach = shadowOf(box).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", attach.getData().getScheme());
        // Moving out again: the box empties, the photo's file is back at the path it had before
        // the first move, and no private entries remain.
        box.findViewById(R.id.ws).performClick();
        confirm();
        TestMedia.idleUntil(() -> PictureViewRouteTest.photos(box) == 0);
        assertTrue(file.exists());
        assertEquals(0, ImageUtils.getPrivateBitmapBeans(box).size());
    }

    @Test
    public void deletingTheLastPrivatePhotoAndOpeningTheEmptyBoxShowTheEmptyView() throws Exception {
        // The MediaStore photo only serves as the source that encryptImage reads, with an empty
        // progress callback, so the box holds exactly one entry without going through the viewer.
        android.net.Uri photo = TestMedia.addPhotos(1).get(0);
        EncryptedFileStore.encryptImage(RuntimeEnvironment.getApplication(), photo,
                new File(CameraSettings.getDataPath(), "IMG_0.jpg").getPath(), "1", (from, to) -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewActivity.class)
                .putExtra(PictureViewActivity.EXTRA_ENTRANCE, 3);
        final PictureViewActivity box = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> PictureViewRouteTest.photos(box) == 1);
        // Deleting that only entry leaves the box empty, and wf is the view expected to show then.
        box.findViewById(R.id.wt).performClick();
        confirm();
        assertEquals(0, ImageUtils.getPrivateBitmapBeans(box).size());
        assertTrue(box.findViewById(R.id.wf).isShown());

        // The same intent opens the now empty box from scratch; wf may not be inflated yet when
        // setup returns, hence the null check inside the wait.
        final PictureViewActivity empty = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> empty.findViewById(R.id.wf) != null && empty.findViewById(R.id.wf).isShown());
        assertTrue(empty.findViewById(R.id.wf) != null && empty.findViewById(R.id.wf).isShown());
    }

    /**
     * Each start is read right after its click with no wait, so the viewer must start them
     * synchronously. Info gets the shown bean as a parcel under extra_bean, set-as wraps
     * ACTION_ATTACH_DATA in a chooser, and share passes the photo's own MediaStore uri as
     * EXTRA_STREAM.
     */
    @Test
    public void moreMenuOpensInfoAndSetAs() throws Exception {
        PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        viewer.findViewById(R.id.wn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aa4).performClick();
        Intent info = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MoreInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(current(viewer).mUri, ((BitmapBean) info.getParcelableExtra("extra_bean")).mUri);

        viewer.findViewById(R.id.wn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aa2).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(current(viewer).mUri, attach.getData());

        viewer.findViewById(R.id.wr).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(current(viewer).mUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void dynamicPhotoBecomesAGifInTheGallery() throws Exception {
        TestMedia.addPhotos(1);
        File clip = new File(CameraSettings.getDataPath(), DynamicMediaUtil.DYNAMIC_PREFIX + "1.mp4");
        new FileOutputStream(clip).close();
        // The clip file is empty; Robolectric's ShadowMediaMetadataRetriever answers for it from
        // the registered metadata, a duration of 100 ms and one 8x6 frame at time 0.
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, clip.getAbsolutePath());
        // A date taken of 99999 is later than the photo's 1000, and the next assertions expect the
        // clip as the page the viewer opens on, beside the one photo.
        values.put(MediaStore.Video.Media.DATE_TAKEN, 99999L);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        // Started without an intent, the viewer lists the MediaStore's photo and the clip: two
        // pages.
        final PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class).setup().get();
        TestMedia.idleUntil(() -> PictureViewRouteTest.photos(viewer) == 2);
        assertTrue(DynamicMediaUtil.isDynamicPhoto(current(viewer).mPath));
        viewer.findViewById(R.id.wn).performClick();
        // aa3 in the more dialog converts the clip; the new GIF is expected as a third page, first
        // in the pager, and its file header is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.aa3).performClick();
        TestMedia.idleUntil(() -> PictureViewRouteTest.photos(viewer) == 3);
        File gif = new File(TestMedia.find(viewer.getWindow().getDecorView(), ImagePreviewView.class).get(0)
                .getData().get(0).mPath);
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(gif)) {
            assertEquals(6, in.read(head)); // the host's decoder names no GIF type: the bytes tell
        }
        assertEquals("GIF89a", new String(head, "US-ASCII"));
    }

    @Test
    public void noAdsOpensTheSubscriptionAndTheAdPageFollowsTheCurrentPhoto() throws Exception {
        PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        ImagePreviewView view = TestMedia.find(viewer.getWindow().getDecorView(), ImagePreviewView.class).get(0);
        assertTrue(view.hasAd());
        // An ad page must exist after the current page, at a position whose bean reports isAd.
        assertTrue(view.getAdPosition() > view.getPosition() && view.getData().get(view.getAdPosition()).isAd());

        // a4t opens a dialog rather than a new screen.
        viewer.findViewById(R.id.a4t).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editedPhotoComesBackAsTheFirstPage() throws Exception {
        PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        viewer.findViewById(R.id.a52).performClick();
        // The editor is started for a result; its intent is kept so receiveResult can route the
        // reply back to the viewer.
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // addPhotos restarts its file names at IMG_0 and its dates at 1000, so the third photo,
        // index 2, has the latest date taken (3000) and is returned as the edited file.
        android.net.Uri saved = TestMedia.addPhotos(3).get(2);
        shadowOf(viewer).receiveResult(edit, android.app.Activity.RESULT_OK, new Intent().setData(saved));
        ImagePreviewView view = TestMedia.find(viewer.getWindow().getDecorView(), ImagePreviewView.class).get(0);
        assertEquals(saved, view.getData().get(0).mUri);
        assertEquals(3, PictureViewRouteTest.photos(viewer));
    }
}
