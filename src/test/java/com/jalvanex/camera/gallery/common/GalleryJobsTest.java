/*
 * Robolectric tests that drive GalleryActivity through its jobs: grouping thumbnails by date,
 * select-mode share, move and delete, the system picker, private-box setup with backup and
 * restore, sharing a private item, the edit and sticker pick modes, the lock-screen pick, the top
 * buttons and the refresh broadcast. Each test builds the activity with Robolectric, waits with
 * TestMedia.idleUntil for the asynchronous loads, clicks views by id and checks the started
 * intents, results, toasts or files on disk. open and moveIntoNewBox are the two shared ways in.
 * backupOrRestore walks the more menu, the confirm dialog and the folder screen, then feeds the
 * folder result back into the gallery.
 */
package com.jalvanex.camera.gallery.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.community.activity.ConfirmReleaseActivity;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.EncryptConfig;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.PictureViewRouteTest;
import com.jalvanex.camera.image.TestMedia;
import com.jalvanex.camera.image.edit.EmojiBarView;
import com.jalvanex.camera.image.folder.FolderSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    /**
     * Runs before every test, so box contents left by an earlier test do not change what the next
     * one sees.
     */
    @Before
    public void setUp() {
        TestMedia.emptyPrivateBox();
    }

    /**
     * Collects every GalleryItem under the view with id wj; tests count these to know how many
     * thumbnails the gallery has bound.
     */
    private static List<GalleryItem> items(GalleryActivity gallery) {
        return TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class);
    }

    /**
     * Adds two photos before the activity is built and returns only once at least two items are
     * shown, so callers can click items 0 and 1 without racing the asynchronous load.
     */
    private static GalleryActivity open(Intent intent) throws Exception {
        TestMedia.addPhotos(2);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent);
        // A plain Intent has no action and is treated as the task root; intents that carry an
        // action are not.
        shadowOf(controller.get()).setIsTaskRoot(intent.getAction() == null); // a pick runs in its caller's task: no exit ad
        final GalleryActivity gallery = controller.setup().get();
        TestMedia.idleUntil(() -> items(gallery).size() >= 2);
        return gallery;
    }

    /** The viewer's move button with no private box yet: the gallery opens its private tab with the photo. */
    private static GalleryActivity moveIntoNewBox() throws Exception {
        // Robolectric only records the Intent that the viewer's move button starts, so the gallery
        // is built from that Intent by hand.
        PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        viewer.findViewById(R.id.ws).performClick();
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        // The first EditText in the gallery content is taken as the new box's password, and the
        // third child of its parent is clicked to submit it, so this relies on that layout order.
        EditText password = TestMedia.find(gallery.findViewById(R.id.wj), EditText.class).get(0);
        password.setText("1234");
        ((android.view.ViewGroup) password.getParent()).getChildAt(2).performClick();
        // Exactly one box item, the moved photo, shows that the box was created and filled.
        TestMedia.idleUntil(() -> ImageUtils.getPrivateBitmapBeans(gallery).size() == 1);
        return gallery;
    }

    /**
     * Presses the positive button of the latest dialog, then runs the main looper so the work that
     * the click posts completes before the caller goes on.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** More menu item, confirm, then the folder screen's entry: the result comes back to the gallery. */
    private static void backupOrRestore(GalleryActivity gallery, int item, String entry) {
        // The more menu is a popup window, so it is found through the application shadow rather
        // than the activity's views.
        gallery.findViewById(R.id.wn).performClick();
        shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        confirm();
        // The confirmed action starts the folder screen for a result; its Intent is reused to
        // build that screen directly.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        FolderSelectActivity folders = Robolectric.buildActivity(FolderSelectActivity.class, pick).setup().get();
        ListView list = TestMedia.find(folders.getWindow().getDecorView(), ListView.class).get(0);
        // With a null entry the first row is chosen; otherwise the last row whose text starts with
        // entry wins, and position stays 0 if none matches.
        int position = 0;
        for (int i = 0; entry != null && i < list.getCount(); i++) {
            position = list.getItemAtPosition(i).toString().startsWith(entry) ? i : position;
        }
        list.performItemClick(null, position, position);
        // Delivers the folder screen's result code and Intent to the gallery as the result of the
        // pick request.
        shadowOf(gallery).receiveResult(pick, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
    }

    @Test
    public void uniformDataGroupsTodayAndYesterdayInRows() throws Exception {
        GalleryActivity gallery = open(new Intent());
        // Five photos one millisecond apart fall on today, and one taken 86400000 ms (24 h)
        // earlier falls on yesterday.
        ArrayList<ThumbnailBean> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            list.add(new ThumbnailBean("p" + i, now - i, false, null, 0, 0));
        }
        list.add(new ThumbnailBean("y", now - 86400000L, false, null, 0, 0));
        HashMap<String, Integer> counts = new HashMap<>();
        // The last argument is the row width: today's 5 items split into rows of 4 and 1, so the
        // rows are header, 4, 1, header, 1, and the yesterday header lands at index 3.
        ArrayList<Object> rows = gallery.uniformData(list, counts, new DateGroup(0), 4);
        assertEquals(5, rows.size()); // today, 4 + 1, yesterday, 1
        assertEquals(GalleryActivity.TODAY_KEY, ((DateHeaderItem) rows.get(0)).getKey());
        assertEquals(GalleryActivity.YESTERDAY_KEY, ((DateHeaderItem) rows.get(3)).getKey());
        // counts receives the item total for each date key, not the number of rows.
        assertEquals(Integer.valueOf(5), counts.get(GalleryActivity.TODAY_KEY));
    }

    @Test
    public void longPressShowsTheSelectBarsThatShareMoveAndDeleteTheChosenPhotos() throws Exception {
        // Three photos here, not open()'s two, so the counter can read 2/3 once two are chosen.
        TestMedia.addPhotos(3);
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        TestMedia.idleUntil(() -> items(gallery).size() == 3);
        // A long press enters select mode with the pressed item already chosen and shows both
        // bars.
        items(gallery).get(0).performLongClick();
        assertEquals(android.view.View.VISIBLE, gallery.findViewById(R.id.vc).getVisibility());
        assertEquals(android.view.View.VISIBLE, gallery.findViewById(R.id.wo).getVisibility());
        // In select mode a plain click adds to the selection instead of opening the photo.
        items(gallery).get(1).performClick();
        assertEquals("2/3", ((android.widget.TextView) gallery.findViewById(R.id.w3)).getText().toString());
        gallery.findViewById(R.id.wr).performClick();
        // Share starts a wrapper Intent whose EXTRA_INTENT holds the send Intent, with one stream
        // for each chosen photo.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Move takes both chosen photos into the private box, which leaves one tile in the gallery
        // tab and closes select mode.
        gallery.findViewById(R.id.ws).performClick();
        // The gallery tab's view is read through the private fragments field at index
        // TYPE_FRAGMENT_GALLERY, since the activity keeps a list of tab fragments.
        android.view.View galleryTab = ((List<BaseGalleryFragment>) org.robolectric.util.ReflectionHelpers
                .getField(gallery, "fragments")).get(GalleryActivity.TYPE_FRAGMENT_GALLERY).getView();
        TestMedia.idleUntil(() -> TestMedia.find(galleryTab, GalleryItem.class).size() == 1);
        assertEquals(2, ImageUtils.getPrivateBitmapBeans(gallery).size());
        assertEquals(android.view.View.GONE, gallery.findViewById(R.id.vc).getVisibility());
        // Deleting the last selected tile must also remove its file from the camera data path,
        // which the final count checks.
        TestMedia.find(galleryTab, GalleryItem.class).get(0).performLongClick();
        gallery.findViewById(R.id.wt).performClick();
        TestMedia.idleUntil(() -> TestMedia.find(galleryTab, GalleryItem.class).isEmpty());
        assertEquals(0, ImageUtils.getBitmapBeans(gallery, com.jalvanex.camera.camera.CameraSettings.getDataPath()).size());
    }

    @Test
    public void systemPickerHandsTheTappedPhotoBack() throws Exception {
        GalleryActivity gallery = open(new Intent(Intent.ACTION_PICK).setType("image/*"));
        // In pick mode a tap returns the photo's MediaStore content Uri with RESULT_OK and
        // finishes the gallery instead of opening the viewer.
        items(gallery).get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Uri picked = shadowOf(gallery).getResultIntent().getData();
        assertTrue(picked.toString().startsWith("content://media/"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void viewerMoveSetsUpTheBoxThenBackupAndRestoreBringItBack() throws Exception {
        final GalleryActivity gallery = moveIntoNewBox();
        assertTrue(EncryptConfig.getInstance().getPrivateSpace().isInitialized());
        File root = android.os.Environment.getExternalStorageDirectory();
        // Backup with a null entry takes the first folder row; the backup file is then expected at
        // the external storage root, found by its extension.
        backupOrRestore(gallery, R.id.a7p, null);
        String saved = gallery.getString(R.string.c1);
        TestMedia.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        String backup = root.list((d, n) -> n.endsWith(".pcamerabackup"))[0];

        // Deleting the only item empties the box, so the restore has something visible to bring
        // back.
        ImageUtils.deletePrivateMedia(gallery, ImageUtils.getPrivateBitmapBeans(gallery).get(0).mUri, null, true);
        assertEquals(0, ImageUtils.getPrivateBitmapBeans(gallery).size());
        // Restore picks the folder row whose text starts with the backup's file name.
        backupOrRestore(gallery, R.id.a7q, backup);
        String done = gallery.getString(R.string.mt); // the box is not read while its files are replaced
        TestMedia.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // After restore the item's readable path lies under the temp directory, and the private
        // directory must hold no files.
        String stored = ImageUtils.getPrivateImagePath(gallery, ImageUtils.getPrivateBitmapBeans(gallery).get(0).mUri);
        assertTrue(stored.startsWith(EncryptedFileStore.tempDir) && new File(stored).exists());
        assertFalse(new File(EncryptedFileStore.privateDir).list().length > 0);
    }

    @Test
    public void damagedBackupIsRefusedAndTheBoxKeepsItsItem() throws Exception {
        final GalleryActivity gallery = moveIntoNewBox();
        File bad = new File(android.os.Environment.getExternalStorageDirectory(), "bad.pcamerabackup");
        // The file has the backup extension, but its bytes are not a zip archive.
        java.nio.file.Files.write(bad.toPath(), "not a zip".getBytes("UTF-8"));
        // The entry prefix "bad" selects that file's row in the folder list.
        backupOrRestore(gallery, R.id.a7q, "bad");
        String failed = gallery.getString(R.string.mr);
        TestMedia.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // The item that moveIntoNewBox put in the box must still be on disk after the refused
        // restore.
        String stored = ImageUtils.getPrivateImagePath(gallery, ImageUtils.getPrivateBitmapBeans(gallery).get(0).mUri);
        assertTrue(new File(stored).exists());
    }

    @Test
    public void privateItemIsSharedAsAPlainJpeg() throws Exception {
        final GalleryActivity gallery = moveIntoNewBox();
        android.support.v4.app.Fragment box = null;
        // Keeps the last PrivateBoxFragment among the attached fragments; a fragment of another
        // type leaves the previous match in place.
        for (android.support.v4.app.Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            box = f instanceof com.jalvanex.camera.gallery.privatebox.PrivateBoxFragment ? f : box;
        }
        final android.view.View boxView = box.getView();
        TestMedia.idleUntil(() -> TestMedia.find(boxView, GalleryItem.class).size() == 1);
        TestMedia.find(boxView, GalleryItem.class).get(0).performLongClick();
        gallery.findViewById(R.id.wr).performClick();
        // The share Intent appears only on a later looper turn, so the test waits for it instead
        // of reading it at once.
        TestMedia.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // a file uri may not leave the app
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The first two bytes read through the content Uri must be 0xFF 0xD8, the JPEG
        // start-of-image marker, so the stream yields a plain JPEG rather than the box's stored
        // form.
        byte[] head = new byte[2];
        try (java.io.InputStream in = gallery.getContentResolver().openInputStream(stream)) {
            assertEquals(2, in.read(head));
        }
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
    }

    @Test
    public void editPickModesHandTheTopicAndTheStickerPackToTheEditor() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // openGallery with topic 7 builds the Intent that the caller would start; open() then runs
        // the gallery in that edit-pick mode.
        com.jalvanex.camera.utils.ActivityLauncher.openGallery(caller, 7);
        GalleryActivity gallery = open(shadowOf(caller).getNextStartedActivity());
        // A tap in this mode starts the editor and carries the topic id through to it.
        items(gallery).get(0).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(7, edit.getIntExtra("com.jalvanex.camera.extra.TOPIC_ID", 0));
        final ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
        // The publish button is awaited until it is both enabled and has a listener, since the
        // editor finishes setting up after a later looper turn.
        TestMedia.idleUntil(() -> editor.findViewById(R.id.in).isEnabled() && editor.findViewById(R.id.in).hasOnClickListeners());
        editor.findViewById(R.id.in).performClick();
        TestMedia.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent publish = shadowOf(editor).getNextStartedActivity();
        assertEquals(ConfirmReleaseActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(7, publish.getIntExtra(ConfirmReleaseActivity.EXTRA_TOPIC_ID, 0));

        // An 8x8 PNG in files/stickers/pack gives the pack one image, so the editor's sticker bar
        // has something to show.
        File pack = new File(gallery.getFilesDir(), "stickers/pack");
        pack.mkdirs();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(new File(pack, "a.png")));
        com.jalvanex.camera.utils.ActivityLauncher.applySticker(caller, "pack");
        gallery = open(shadowOf(caller).getNextStartedActivity());
        items(gallery).get(0).performClick();
        final ImageEditActivity stickers = Robolectric.buildActivity(ImageEditActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        TestMedia.idleUntil(() -> stickers.getStickerPkgName() == null); // taken up by the sticker bar
        EmojiBarView bar = TestMedia.find(stickers.getWindow().getDecorView(), EmojiBarView.class).get(0);
        assertTrue(bar.isShown());
        // The pack's entry in the bar is found by its tag and must be the selected one.
        assertTrue(bar.findViewWithTag("pack").isSelected());
    }

    @Test
    public void lockScreenPickSavesTheGivenPictures() throws Exception {
        Uri photo = TestMedia.addPhotos(1).get(0);
        ArrayList<Uri> uris = new ArrayList<>(java.util.Collections.singletonList(photo));
        // The URI_ARRAY extra carries the pictures already chosen, here one Uri, and the test
        // waits for one child under x5 before confirming.
        Intent intent = new Intent("com.jalvanex.camera.action.SELECT_SCREEN_LOCK_BG")
                .putParcelableArrayListExtra("com.jalvanex.camera.extra.URI_ARRAY", uris);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(false); // opened from the lock-screen settings, in their task
        final GalleryActivity gallery = controller.setup().get();
        final android.view.ViewGroup banner = gallery.findViewById(R.id.x5);
        TestMedia.idleUntil(() -> banner.getChildCount() == 1);
        gallery.findViewById(R.id.x4).performClick();
        // Confirming stores the chosen Uris under "backgrounds" in the screen_lock preferences;
        // with one Uri the stored string equals that Uri's string.
        assertEquals(photo.toString(), gallery.getSharedPreferences("screen_lock", 0).getString("backgrounds", null));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void topButtonsOpenCameraAppLockPartnerAndRemoveAds() throws Exception {
        // Written with commit() so the value is already stored when the gallery is built.
        android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("pref_background_enabled", true).commit();
        GalleryActivity gallery = open(new Intent());
        gallery.findViewById(R.id.wm).performClick();
        Intent camera = shadowOf(gallery).getNextStartedActivity();
        assertEquals(com.jalvanex.camera.camera.MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("com.jalvanex.camera.extra.PAGE", 0));

        gallery.findViewById(R.id.wn).performClick();
        shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.a7o).performClick();
        assertEquals(com.jalvanex.camera.activity.AppLockActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        assertEquals(android.view.View.VISIBLE, gallery.findViewById(R.id.wl).getVisibility());
        gallery.findViewById(R.id.wl).performClick();
        Intent promo = shadowOf(gallery).getNextStartedActivity();
        assertTrue(promo.getStringExtra("com.jalvanex.camera.extra.GA_LINK").startsWith("market://"));

        gallery.findViewById(R.id.wc).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshBroadcastReloadsTheAlbum() throws Exception {
        final GalleryActivity gallery = open(new Intent());
        TestMedia.addPhotos(3); // rewrites the two files and adds a third
        // The broadcast triggers the reload that picks up the third photo, so the count goes from
        // open()'s 2 to 3.
        gallery.sendBroadcast(new Intent(GalleryActivity.ACTION_REFRESH_GALLERY));
        TestMedia.idleUntil(() -> items(gallery).size() == 3);
        assertEquals(3, items(gallery).size());
    }
}
