/*
 * Checks the route from the picture viewer to the gallery: the viewer's gallery button starts an
 * Intent, and GalleryActivity built from that Intent shows the camera's photos.
 */
package com.jalvanex.camera.gallery.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.PictureViewRouteTest;
import com.jalvanex.camera.image.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryRouteTest {
    @Test
    public void viewerGalleryButtonOpensTheGalleryOnTheCameraPhotos() throws Exception {
        PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        viewer.findViewById(R.id.a4u).performClick();
        // Robolectric only records the started Intent, so the gallery is built from it by hand,
        // and the test waits for at least two items before it pins the count at exactly two.
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).size() >= 2);
        assertEquals(2, TestMedia.find(gallery.findViewById(R.id.wj), GalleryItem.class).size());
    }
}
