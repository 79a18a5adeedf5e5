/*
 * Walks the gallery's collage pick end to end: with two photos in the MediaStore, a
 * GalleryActivity started with the collage select action lists them, two taps select them and x4
 * starts the collage. The started intent is then built into CollageActivity, which must load one
 * source bitmap per picked photo.
 */
package com.jalvanex.camera.image.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvanex.camera.R;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.gallery.common.GalleryItem;
import com.jalvanex.camera.image.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollagePickRouteTest {
    @Test
    public void galleryCollagePickOfTwoPhotosOpensTheCollage() throws Exception {
        TestMedia.addPhotos(2);
        Intent pick = new Intent("com.jalvanex.camera.action.SELECT_IMAGE_TO_COLLAGE")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        // Items appear only once the gallery's background load posts them, so their count is
        // polled before tapping.
        TestMedia.idleUntil(() -> TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).size() >= 2);
        List<GalleryItem> items = TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class);
        items.get(0).performClick();
        items.get(1).performClick();
        gallery.findViewById(R.id.x4).performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        final CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> collage.mSourceBitmaps != null);
        assertEquals(2, collage.mSourceBitmaps.size());
    }
}
