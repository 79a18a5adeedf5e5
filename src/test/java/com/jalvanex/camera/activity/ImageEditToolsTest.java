/*
 * Drives each editor tool through the UI as a user would, on a flat 120×80 PNG of one colour, then
 * reads the bitmap the editor holds after confirming. Every test calls open() first, which builds
 * the editor from an intent, waits for the preview image, then taps a tab and a tool by id.
 * Helpers tap, slide and drag with synthetic touch events, and idle() lets posted and background
 * work finish between steps. Because the source is one colour, any pixel that differs from SRC
 * shows the tool changed it.
 */
package com.jalvanex.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.TestMedia;
import com.jalvanex.camera.image.edit.AdjustBarView;
import com.jalvanex.camera.image.edit.CropBarView;
import com.jalvanex.camera.image.edit.EmojiBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Each editor tool as a user works it: open it, use it, confirm; the committed image shows the edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditToolsTest {
    /**
     * The channels differ, so a greyed result cannot equal SRC. Red sits mid-range, so brightening
     * can push it past 120 + 40 = 160.
     */
    private static final int SRC = Color.rgb(120, 100, 80);
    /**
     * Set by open(); every helper that looks up views reads it, so they only work after open().
     */
    private ImageEditActivity editor;

    /**
     * Goes through the real static starter, then takes the intent it would have launched and hands
     * it to the other open().
     */
    private void open(int... tabAndTool) throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        ImageEditActivity.startImageEditActivity(caller, Uri.fromFile(photo()), 0, 256, false);
        open(shadowOf(caller).getNextStartedActivity(), tabAndTool);
    }

    /**
     * Rewrites the same file on each call. PNG at quality 100 is lossless, so decoded pixels equal
     * SRC exactly, which the exact colour assertions rely on.
     */
    private static File photo() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tools.png");
        Bitmap src = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        src.eraseColor(SRC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    private void open(Intent intent, int... tabAndTool) throws Exception {
        // visible() attaches and lays out the window so views have sizes, which slide() and drag()
        // use to place their touches.
        editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().visible().get();
        // The preview gets a drawable only once the photo is loaded, and tool taps start only
        // after that.
        TestMedia.idleUntil(() -> ((ImageView) editor.findViewById(R.id.ij)).getDrawable() != null);
        for (int id : tabAndTool) {
            click(editor.findViewById(id));
        }
    }

    /** Taps the view and lets the screen's timers and background work run for a while. */
    private static void click(View v) throws InterruptedException {
        v.performClick();
        idle();
    }

    /**
     * Thirty rounds of a 10 ms sleep plus up to 100 ms of main-looper time, so results posted from
     * background threads get run.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns the first visible view of the type, because several views of one class may exist
     * while only the open one is shown. Fails the test when none is visible.
     */
    private View shown(Class<? extends View> type) {
        for (View v : TestMedia.find(editor.getWindow().getDecorView(), type)) {
            if (v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("nothing shown: " + type);
    }

    /** Taps the shown slider at the given fraction of its width. */
    private void slide(float fraction) throws InterruptedException {
        View bar = shown(SeekBar.class);
        // Maps the fraction onto the track between the paddings. For example, with padding 10 on
        // each side and width 220, 0.9 gives x = 10 + 0.9 × 200 = 190.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, form a tap at that point on the track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle();
    }

    private static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        // Down at a third of the width, a move to the middle, and up there: a short horizontal
        // stroke ending on the view's centre. All three events share one time stamp.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 3f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** Confirms the open tool and returns the image the editor now holds. */
    private Bitmap confirm() throws InterruptedException {
        // After confirming, the button with id in must be enabled; it is the same button the save
        // tests tap later.
        click(editor.findViewById(R.id.rj));
        assertTrue(editor.findViewById(R.id.in).isEnabled());
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ij)).getDrawable()).getBitmap();
    }

    private static Bitmap centre(Bitmap b) {
        // A 1×1 copy of the middle pixel, e.g. (60, 40) for 120×80, so it works whatever size the
        // result has.
        return Bitmap.createBitmap(b, b.getWidth() / 2, b.getHeight() / 2, 1, 1);
    }

    @Test
    public void cropToSquare() throws Exception {
        open(R.id.a0r, R.id.a9_);
        // Child 1 of the crop bar picks 1:1. Cutting 120×80 to a square keeps the shorter side,
        // giving 80×80.
        click(((ViewGroup) shown(CropBarView.class)).getChildAt(1)); // 1:1
        Bitmap result = confirm();
        assertEquals(80, result.getWidth());
        assertEquals(80, result.getHeight());
    }

    @Test
    public void adjustBrightnessLightensThePhoto() throws Exception {
        open(R.id.a0q);
        click(((ViewGroup) shown(AdjustBarView.class)).getChildAt(0)); // brightness
        slide(0.9f);
        // A tap at 90 % of the slider must lift red more than 40 above 120, so above 160.
        assertTrue(Color.red(confirm().getPixel(60, 40)) > Color.red(SRC) + 40);
    }

    @Test
    public void monoFilterTurnsThePhotoGrey() throws Exception {
        open(R.id.a0a);
        AdapterView<?> list = (AdapterView<?>) editor.findViewById(R.id.a18);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Searches the list's on-screen rows for the one labelled Mono. The click position
            // adds getFirstVisiblePosition() because child indices count only rows on screen.
            if (TestMedia.find(list.getChildAt(i), TextView.class).get(0).getText().toString().equals("Mono")) {
                list.performItemClick(list.getChildAt(i), i + list.getFirstVisiblePosition(), 0);
            }
        }
        int p = confirm().getPixel(60, 40);
        // Grey means equal channels; a tolerance of 2 allows for rounding in the conversion.
        assertEquals(Color.red(p), Color.blue(p), 2);
        assertEquals(Color.red(p), Color.green(p), 2);
    }

    @Test
    public void frameIsDrawnAroundThePhoto() throws Exception {
        open(R.id.a0r, R.id.a9h);
        Bitmap result = confirm();
        assertEquals(120, result.getWidth());
        // The frame keeps the width at 120 and covers the corner pixel (1, 1), while the centre
        // still shows the photo.
        assertNotEquals(SRC, result.getPixel(1, 1));
        assertEquals(SRC, result.getPixel(60, 40));
    }

    @Test
    public void mirrorMakesASquareOfTheTwoHalves() throws Exception {
        open(R.id.a0r, R.id.a0_);
        Bitmap result = confirm();
        // The result is square, and the left-quarter and right-quarter pixels on the middle row
        // are both SRC, one from each half.
        assertEquals(result.getWidth(), result.getHeight());
        assertEquals(SRC, result.getPixel(result.getWidth() / 4, result.getHeight() / 2));
        assertEquals(SRC, result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2));
    }

    @Test
    public void doodleStrokeIsPaintedIn() throws Exception {
        open(R.id.a0r, R.id.a9d);
        drag(editor.findViewById(R.id.a0w));
        // The stroke from drag() ends on the centre, so that pixel must equal 0xFFE53935 exactly.
        assertEquals(0xFFE53935, confirm().getPixel(60, 40));
    }

    @Test
    public void typedTextIsAddedToThePhoto() throws Exception {
        open(R.id.a0r, R.id.a9f);
        ((EditText) shown(EditText.class)).setText("HHHH");
        click(shown(Button.class));
        Bitmap result = confirm();
        int changed = 0;
        // Counts pixels on the middle row that differ from SRC; more than 10 of 120 means the text
        // crossed that row.
        for (int x = 0; x < 120; x++) {
            changed += result.getPixel(x, 40) != SRC ? 1 : 0;
        }
        assertTrue(changed > 10);
    }

    @Test
    public void stickerFromTheLocalFolderIsPlaced() throws Exception {
        // A 20×20 green PNG under files/stickers/default. The test taps the tab labelled default
        // and its first image, then expects green at the centre.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers/default");
        dir.mkdirs();
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(R.id.a0r, R.id.a9a);
        for (TextView tab : TestMedia.find(editor.findViewById(R.id.zy), TextView.class)) {
            if (tab.getText().toString().equals("default")) {
                click(tab);
            }
        }
        click(TestMedia.find(shown(EmojiBarView.class), ImageView.class).get(0));
        assertEquals(Color.GREEN, confirm().getPixel(60, 40));
    }

    @Test
    public void oneKeyBeautyIsCommitted() throws Exception {
        open(R.id.a0r, R.id.a9b, R.id.a2g);
        // The tab's confirm must already be enabled, since the one-key run works in the background
        // and open() has idled for it.
        assertTrue(editor.findViewById(R.id.rj).isEnabled()); // the background run has finished
        click(editor.findViewById(R.id.rj)); // the tab's confirm, back to the tab list
        // After two confirms, the tab's and then the editor's, the centre pixel must differ from
        // SRC.
        assertNotEquals(SRC, centre(confirm()).getPixel(0, 0));
    }

    @Test
    public void tallerStretchesThePhoto() throws Exception {
        open(R.id.a0r, R.id.a9b, R.id.a2n);
        slide(0.9f);
        click(editor.findViewById(R.id.rj));
        // Sliding to 90 % and confirming twice must make the image taller than the source's 80
        // pixels.
        assertTrue(confirm().getHeight() > 80);
    }

    @Test
    public void photoSentByAnotherAppIsSavedAndShared() throws Exception {
        // A send intent carrying the photo as EXTRA_STREAM opens the editor without the static
        // starter. Saving from this entry starts the picture viewer with its share flag set.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()));
        open(send, R.id.a0r, R.id.a9d);
        drag(editor.findViewById(R.id.a0w));
        confirm();
        click(editor.findViewById(R.id.in));
        // idle() gives 30 × 100 ms, about 3 s of main-looper time, more than the 2 s the save
        // waits before the share page.
        idle(); // the 2 s wait for the share page
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra(PictureViewActivity.EXTRA_START_SHARE, false));
        // JUnit takes these ints as floating-point values with a delta, so 0x030303 (197379)
        // bounds the difference between the whole packed colours.
        assertEquals(0xFFE53935, BitmapFactory.decodeFile(share.getData().getPath()).getPixel(60, 40), 0x030303);
        assertTrue(editor.isFinishing());
        // The dialog is looked up right after setup, so the ad must be ready by then.
        Robolectric.buildActivity(PictureViewActivity.class, share).setup(); // the ad the save preloaded shows
        assertEquals("Sample ad", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ad_title)).getText().toString());
    }

    @Test
    public void chosenWatermarkIsKeptAndSavedIntoThePhoto() throws Exception {
        open(R.id.a14);
        // The watermark is picked by the Integer tag 3 inside its container, the same number later
        // read back from pref_watermark_id.
        click(editor.findViewById(R.id.a3x).findViewWithTag(3));
        confirm();
        // getInt returns the default 1 when nothing was stored, so reading 3 shows the choice was
        // written.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(editor).getInt("pref_watermark_id", 1));
        click(editor.findViewById(R.id.in));
        idle();
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getData().getPath());
        // The top-left pixel stays SRC while the one near the bottom-right corner (110, 72)
        // changes, so the mark is drawn in that corner of the saved file.
        assertEquals(SRC, saved.getPixel(10, 10), 0x030303);
        assertNotEquals(SRC, saved.getPixel(110, 72), 0x030303);
    }
}
