/*
 * Checks that the package's launcher intent resolves to MainActivity and that starting the
 * activity with that exact intent brings up a resumed CameraFragment in the main container.
 */
package com.jalvanex.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.support.v4.app.Fragment;

import com.jalvanex.camera.R;
import com.jalvanex.camera.camera.fragment.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The launcher start shows the camera screen: the fragment with its preview and shutter. */
    @Test
    public void launcherStartShowsCameraScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest routing is checked first, so the screen tested below is the one the
        // launcher actually starts.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.camera_main_container);
        assertTrue(fragment instanceof CameraFragment);
        // isResumed shows that setup() carried the fragment through the whole start lifecycle, not
        // just attached it.
        assertTrue(fragment.isResumed());
        assertTrue(activity.findViewById(R.id.j5) instanceof GLSurfaceView);
        assertNotNull(activity.findViewById(R.id.a77));
        assertTrue(activity.findViewById(R.id.a77).isShown());
    }
}
