/*
 * Follows the route from the picture viewer to the editor. Clicking the viewer's edit button must
 * start an activity whose data URI is the photo the preview shows. That editor, built from the
 * captured intent, must still be open once its startup work has settled.
 */
package com.jalvanex.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalvanex.camera.R;
import com.jalvanex.camera.image.ImagePreviewView;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.PictureViewRouteTest;
import com.jalvanex.camera.image.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditRouteTest {
    @Test
    public void viewerEditButtonOpensTheEditorOnTheShownPhoto() throws Exception {
        PictureViewActivity viewer = PictureViewRouteTest.openFromCamera();
        viewer.findViewById(R.id.a52).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        ImagePreviewView preview = TestMedia.find(viewer.getWindow().getDecorView(), ImagePreviewView.class).get(0);
        assertEquals(preview.getData().get(0).mUri, intent.getData());
        final ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // Waits until the editor finishes or the helper stops waiting, so the assertion below
        // catches an editor that closes itself during startup.
        TestMedia.idleUntil(editor::isFinishing);
        assertFalse(editor.isFinishing());
    }
}
