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

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.collage.view.CollageRelativeLayout;
import com.jalvanex.camera.media.DynamicMediaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CollageActivityTest {

    /** Starts the screen as the gallery's collage pick does, on photos of the given colours. */
    private CollageActivity open(int... colors) throws Exception {
        ArrayList<BitmapBean> beans = new ArrayList<>();
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapBean bean = new BitmapBean();
            bean.mPath = file.getAbsolutePath();
            beans.add(bean);
        }
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.startCollageActivity(gallery, beans, 106);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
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
        assertEquals(2, collage.getChildCount());

        activity.findViewById(R.id.in).performClick();
        File dir = new File(DynamicMediaUtil.getSaveDirectory());
        for (int i = 0; i < 2000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        }
        String[] saved = dir.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].startsWith("PCamera-"));
        assertTrue(activity.isFinishing());
        assertEquals(PictureViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draggingAPieceOntoAnotherSwapsTheirPhotos() throws Exception {
        CollageActivity activity = open(Color.RED, Color.BLUE);
        CollageRelativeLayout collage = activity.findViewById(R.id.zv);
        Bitmap first = activity.mSourceBitmaps.get(0);
        View piece = collage.getChildAt(0);
        float dx = collage.getChildAt(1).getLeft() - piece.getLeft() + 5;
        long t = SystemClock.uptimeMillis();
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a0f).getVisibility());
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx, 5, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, dx, 5, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertSame(first, activity.mSourceBitmaps.get(1));
        assertEquals(View.GONE, activity.findViewById(R.id.a0f).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CollageActivity activity = open(Color.GREEN);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
