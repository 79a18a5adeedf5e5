/*
 * Runs the editor end to end on a 120×80 JPEG written to the app's files directory. It opens the
 * editor through the static start method, opens the rotate tool, turns right, and confirms. It
 * checks that the cancel tap raises a leave-without-saving dialog, then saves. The saved picture
 * must be the only PCamera-*.jpg in the save directory, must be the result URI, and must measure
 * 80×120, since one right turn swaps width and height.
 */
package com.jalvanex.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.edit.RotateBarView;
import com.jalvanex.camera.media.DynamicMediaUtil;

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
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {

    /**
     * Alternates 50 ms real sleeps with draining the main looper, 30 times, about 1.5 s of sleep,
     * so work finished on background threads can run its main-thread callbacks.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /** The preview's edit call opens the editor on a photo; rotating and saving writes a new picture (cancel first asks to leave). */
    @Test
    public void plainEditSavesRotatedPicture() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap src = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            src.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity caller = Robolectric.setupActivity(Activity.class);
        ImageEditActivity.startImageEditActivity(caller, Uri.fromFile(photo), 0, 256, false);
        // The start call is captured instead of launched, and its intent builds the editor, so the
        // extras the start method sets reach the activity.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        settle();

        // Two taps reach the rotate bar, first a tab and then a tool inside it. Each tap is
        // followed by settle() so the bar exists before it is searched.
        for (int id : new int[] { R.id.a0r, R.id.a09 }) {
            editor.findViewById(id).performClick();
            settle();
        }
        ViewGroup bars = (ViewGroup) editor.findViewById(R.id.zy);
        for (int i = 0; i < bars.getChildCount(); i++) {
            // Only RotateBarView children get their second child clicked; other bars in the
            // container are skipped.
            if (bars.getChildAt(i) instanceof RotateBarView) {
                ((ViewGroup) bars.getChildAt(i)).getChildAt(1).performClick(); // turn right
            }
        }
        editor.findViewById(R.id.rj).performClick();
        settle();
        // The dialog is dismissed without choosing, so the edit stays and the save below can still
        // run.
        editor.findViewById(R.id.zk).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        ArrayList<View> title = new ArrayList<>();
        exit.getWindow().getDecorView().findViewsWithText(title, "Leave without saving", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        exit.dismiss();
        editor.findViewById(R.id.in).performClick();
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        File[] saved = new File(DynamicMediaUtil.getSaveDirectory()).listFiles(
                (dir, name) -> name.startsWith("PCamera-") && name.endsWith(".jpg"));
        // Exactly one match relies on the save directory holding no PCamera-*.jpg before this
        // test.
        assertEquals(1, saved.length);
        assertEquals(Uri.fromFile(saved[0]), shadowOf(editor).getResultIntent().getData());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), o);
        // Decoding bounds only reads the size. The 120×80 source comes back 80 wide and 120 high
        // after the quarter turn.
        assertEquals(80, o.outWidth);
        assertEquals(120, o.outHeight);
    }
}
