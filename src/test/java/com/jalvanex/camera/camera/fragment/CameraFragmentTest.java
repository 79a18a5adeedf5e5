package com.jalvanex.camera.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.image.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFragmentTest {
    /** The shutter takes the camera's picture and saves it as a JPEG in the camera folder. */
    @Test
    public void shutterSavesPhotoInCameraFolder() {
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.camera_main_container);
        // the host camera gives no JPEG: the picture is the last preview frame it delivered
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "cameraController"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);

        activity.findViewById(R.id.a77).performClick();
        ShadowLooper.idleMainLooper();

        File[] saved = new File(CameraSettings.getDataPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), o);
        assertTrue(o.outWidth > 0);
    }
}
