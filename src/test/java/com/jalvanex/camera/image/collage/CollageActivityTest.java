/*
 * Exercises the collage editor through its buttons and touch events on photos written as
 * one-colour PNGs, so results can be checked by pixel colour. Each test opens the screen through
 * the static starters the gallery uses: the started intent is taken from a plain caller activity,
 * built into CollageActivity, and the test waits until mSourceBitmaps is loaded. Saving runs in
 * the background and finishes after a delay, so the save tests advance the looper clock while
 * polling for the screen to finish.
 */
package com.jalvanex.camera.image.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.gallery.common.GalleryItem;
import com.jalvanex.camera.community.activity.ConfirmReleaseActivity;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.TestMedia;
import com.jalvanex.camera.image.collage.view.BackgroundBarView;
import com.jalvanex.camera.image.collage.view.CollageFilterBarView;
import com.jalvanex.camera.image.collage.view.MagazineCollageRelativeLayout;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.image.collage.view.CollageRelativeLayout;
import com.jalvanex.camera.media.DynamicMediaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers fix the screen at 360 by 640 dp, so piece positions and sizes do not depend on
 * the default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CollageActivityTest {

    /** Starts the screen as the gallery's collage pick does, on photos of the given colours. */
    private CollageActivity open(int... colors) throws Exception {
        // A negative topic id selects the plain collage start rather than share mode.
        return openForTopic(-1, colors);
    }

    /** A photo file of one colour, as the gallery hands it on. */
    private static BitmapBean photo(int color) throws Exception {
        // Each photo is a 30x20 bitmap of one colour saved losslessly as PNG in its own temp file,
        // so every pixel read back keeps that colour exactly; the bean carries only the path.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapBean bean = new BitmapBean();
        bean.mPath = file.getAbsolutePath();
        return bean;
    }

    /** As above; a topic id of 0 or more opens it in share (publish) mode for that topic. */
    private CollageActivity openForTopic(int topicId, int... colors) throws Exception {
        ArrayList<BitmapBean> beans = new ArrayList<>();
        for (int color : colors) {
            beans.add(photo(color));
        }
        // A bare activity acts as the caller the starters start from; Robolectric records that
        // start instead of running it.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        if (topicId < 0) {
            CollageActivity.startCollageActivity(gallery, beans, 106);
        } else {
            CollageActivity.startCollageActivityShare(gallery, beans, 106, topicId);
        }
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Bitmaps load in the background; the loop polls up to 2000 times, 10 ms apart, and
        // returns the activity even if loading never finished, leaving the test's assertions to
        // fail.
        for (int i = 0; i < 2000 && activity.mSourceBitmaps == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void savesTheCollageAndOpensIt() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);
        CollageRelativeLayout collage = activity.findViewById(R.id.zv);
        // One child view per photo.
        assertEquals(2, collage.getChildCount());

        activity.findViewById(R.id.in).performClick();
        File dir = new File(DynamicMediaUtil.getSaveDirectory());
        // Each pass moves the looper clock on by 2000 ms, so delayed work such as the wait after
        // saving runs without waiting in real time.
        for (int i = 0; i < 2000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        }
        String[] saved = dir.list();
        // Exactly one file is expected in the save folder, named with the PCamera- prefix.
        assertEquals(1, saved.length);
        assertTrue(saved[0].startsWith("PCamera-"));
        // After saving, the screen shows a Saved toast, finishes and opens the photo viewer.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(PictureViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the looper until the screen finishes (the save and its 2 s wait) or 20 s pass. */
    private static void saveAndWait(CollageActivity activity) throws Exception {
        activity.findViewById(R.id.in).performClick();
        for (int i = 0; i < 2000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void shareModeSavesAndOpensPublishingForTheTopic() throws Exception {
        // Topic 7 puts the screen in share mode: after saving it opens ConfirmReleaseActivity with
        // that topic and the saved file's path instead of the viewer.
        CollageActivity activity = openForTopic(7, Color.RED, Color.BLUE);
        saveAndWait(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmReleaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra(ConfirmReleaseActivity.EXTRA_TOPIC_ID, -1));
        assertTrue(new File(next.getStringExtra(ConfirmReleaseActivity.EXTRA_PATH)).getName().startsWith("PCamera-"));
    }

    @Test
    public void ratioFrameAndBackgroundBarsShapeTheCollage() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);
        CollageRelativeLayout collage = activity.findViewById(R.id.zv);
        // The first child of zz is the row of ratio choices; per the comment below, index 1 is
        // 3:4.
        ViewGroup ratios = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.zz)).getChildAt(0);
        ratios.getChildAt(1).performClick(); // 3:4
        activity.findViewById(R.id.a0d).performClick();
        // a0d shows the spacing bar; its SeekBar is the first one in the window.
        SeekBar spacing = TestMedia.find(activity.getWindow().getDecorView(), SeekBar.class).get(0);
        spacing.setProgress(40);
        // a0e shows the background bar; the next line taps the second choice in its first row,
        // black.
        activity.findViewById(R.id.a0e).performClick();
        ((ViewGroup) TestMedia.find(activity.getWindow().getDecorView(), BackgroundBarView.class).get(0).getChildAt(0)).getChildAt(1).performClick(); // black

        assertEquals(40, collage.getDistanceProgress());
        // With the 3:4 ratio the output is expected to be 1440 pixels tall, and the pixel at (3,
        // 3) near the corner must show the black background rather than a photo.
        Bitmap out = collage.getCollageBitmap();
        assertEquals(1440, out.getHeight());
        assertEquals(Color.BLACK, out.getPixel(3, 3));
    }

    @Test
    public void magazineTabLaysThePhotosOnTheFirstPageAndClearsTheBadge() throws Exception {
        // The badge flag is set first so that clearing it can be observed.
        AppSettings.setMagazineNew(true);
        CollageActivity activity = open(Color.RED, Color.BLUE);
        // zo is the magazine tab; idling lets the posted layout of pieces run before zw is
        // checked.
        activity.findViewById(R.id.zo).performClick();
        ShadowLooper.idleMainLooper();
        MagazineCollageRelativeLayout magazine = activity.findViewById(R.id.zw);
        assertEquals(View.VISIBLE, magazine.getVisibility());
        assertEquals(2, magazine.getChildCount());
        assertFalse(AppSettings.isMagazineNew());
    }

    /** Taps the first piece, as a finger does, so its pop menu opens. */
    private static void tapFirstPiece(CollageActivity activity) {
        // Both events go straight to the piece at (5, 5) in its own coordinates; no looper time
        // passes between them, so no long press fires and the pair is handled as a tap.
        View piece = ((ViewGroup) activity.findViewById(R.id.zv)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void filterOnAPieceReplacesItsPhotoWithTheFilteredOne() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);
        tapFirstPiece(activity);
        // a07 is the piece's pop menu; a0a in it opens the filter bar, whose entries are matched
        // by the mono label text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a07).getVisibility());
        activity.findViewById(R.id.a0a).performClick();
        String mono = activity.getString(R.string.editor_filter_mono);
        for (TextView item : TestMedia.find(TestMedia.find(activity.getWindow().getDecorView(), CollageFilterBarView.class).get(0), TextView.class)) {
            if (mono.equals(item.getText().toString())) {
                item.performClick();
                break;
            }
        }
        // rj applies the chosen filter to the piece.
        activity.findViewById(R.id.rj).performClick();
        // The first piece was pure red; after the mono filter its pixel must be a grey with red
        // equal to green, strictly between black and white.
        int pixel = activity.mSourceBitmaps.get(0).getPixel(5, 5);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertTrue(Color.red(pixel) > 0 && Color.red(pixel) < 0xFF);
    }

    @Test
    public void replacePicksAPhotoAndPutsItInThePiece() throws Exception {
        CollageActivity activity = open(Color.GREEN, Color.BLUE);
        tapFirstPiece(activity);
        activity.findViewById(R.id.a08).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The replace button starts a pick for result with request code 101.
        assertEquals(101, pick.requestCode);
        TestMedia.addPhotos(1); // a red photo, picked in the gallery the replace button opens
        // The pick intent is built into a real GalleryActivity, which lists the MediaStore photo
        // once its load finishes.
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        TestMedia.idleUntil(() -> !TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).isEmpty());
        TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).get(0).performClick();
        // The gallery's recorded result code and intent are handed back to the collage as if the
        // gallery had finished.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        TestMedia.idleUntil(() -> Color.red(activity.mSourceBitmaps.get(0).getPixel(5, 5)) > 0xF0);
        int pixel = activity.mSourceBitmaps.get(0).getPixel(5, 5);
        // The picked photo was written as JPEG, so the check allows a small margin around pure red
        // instead of exact values.
        assertTrue(Color.red(pixel) > 0xF0 && Color.green(pixel) < 0x10 && Color.blue(pixel) < 0x10);
    }

    @Test
    public void draggingAPieceOntoAnotherSwapsTheirPhotos() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);
        CollageRelativeLayout collage = activity.findViewById(R.id.zv);
        Bitmap first = activity.mSourceBitmaps.get(0);
        View piece = collage.getChildAt(0);
        // The target is the second piece's left edge minus the first's, plus 5, so in the first
        // piece's coordinates the finger ends 5 pixels inside the second piece, matching the 5
        // pixel offset of the down event.
        float dx = collage.getChildAt(1).getLeft() - piece.getLeft() + 5;
        long t = SystemClock.uptimeMillis();
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding the finger down for 1000 ms of looper time triggers the long press that starts
        // dragging, shown by a0f becoming visible.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a0f).getVisibility());
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx, 5, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, dx, 5, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // assertSame: the very bitmap object of the first piece now sits at index 1, so the photos
        // were swapped rather than copied or reloaded.
        assertSame(first, activity.mSourceBitmaps.get(1));
        assertEquals(View.GONE, activity.findViewById(R.id.a0f).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        // One photo is enough: a back key release must open a confirming dialog and keep the
        // screen open.
        CollageActivity activity = open(Color.GREEN);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
