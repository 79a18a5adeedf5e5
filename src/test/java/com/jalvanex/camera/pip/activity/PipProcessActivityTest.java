package com.jalvanex.camera.pip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipProcessActivityTest {
    @Test
    public void galleryPipPickOpensThePhotoAndSaveWritesTheScene() throws Exception {
        TestMedia.addPhotos(1);
        Intent pick = new Intent("com.jalvanex.camera.action.PICK_TO_PIP_EDIT")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        TestMedia.idleUntil(() -> !TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).isEmpty());
        TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).get(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.REQUEST_CODE_PICK_TO_EDIT, started.requestCode);

        final PipProcessActivity pip = Robolectric.buildActivity(PipProcessActivity.class, started.intent).setup().get();
        final ImageView shown = TestMedia.find(pip.findViewById(R.id.a__), ImageView.class).get(0);
        TestMedia.idleUntil(() -> shown.getDrawable() != null);
        pip.findViewById(R.id.a_9).performClick();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        assertEquals(Activity.RESULT_OK, shadowOf(pip).getResultCode());
        Intent viewer = shadowOf(pip).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), viewer.getComponent().getClassName());
        Cursor c = pip.getContentResolver().query(viewer.getData(), new String[] {"_data"}, null, null, null);
        c.moveToFirst();
        Bitmap saved = BitmapFactory.decodeFile(c.getString(0));
        c.close();
        // the 40x30 photo cropped to the scene's 3:4, its middle framed over a dimmed copy
        assertEquals(23, saved.getWidth());
        assertEquals(30, saved.getHeight());
        assertTrue(Color.red(saved.getPixel(1, 1)) < 0xA0);
        assertTrue(Color.red(saved.getPixel(11, 15)) > 0xE0);
    }
}
