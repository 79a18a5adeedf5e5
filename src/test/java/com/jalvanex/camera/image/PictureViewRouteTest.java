/*
 * Opens the photo viewer the way the camera screen does and checks the photo count and the page
 * title; openFromCamera and photos are also used by PictureViewJobsTest.
 */
package com.jalvanex.camera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureViewRouteTest {

    /** The camera screen's gallery button, as a user taps it, with two photos in the camera folder. */
    public static PictureViewActivity openFromCamera() throws Exception {
        TestMedia.addPhotos(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.a72).performClick();
        // Robolectric does not start activities itself, so the intent the gallery button fired is
        // taken from the camera screen and built into a viewer by hand, then loading of the two
        // photos is awaited.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> photos(viewer) == 2);
        return viewer;
    }

    /** The photos (not ad pages) the viewer's pager holds. */
    static int photos(PictureViewActivity viewer) {
        List<BitmapBean> data = TestMedia.find(viewer.getWindow().getDecorView(), ImagePreviewView.class).get(0).getData();
        // Counts only beans that are not ads; a pager with no data yet (null) gives 0, which lets
        // idleUntil poll this before loading ends.
        int n = 0;
        for (int i = 0; data != null && i < data.size(); i++) {
            n += data.get(i).isAd() ? 0 : 1;
        }
        return n;
    }

    @Test
    public void cameraGalleryButtonShowsThePhotosOfTheCameraFolder() throws Exception {
        PictureViewActivity viewer = openFromCamera();
        assertEquals(2, photos(viewer));
        // The title inside gv must start with 1/, the counter of the first page.
        assertTrue(((TextView) viewer.findViewById(R.id.gv).findViewById(R.id.title)).getText().toString().startsWith("1/"));
    }
}
