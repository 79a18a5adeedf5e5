/*
 * Checks SharePopup on the VIP screen: two fake photo-sharing apps are registered with the shadow
 * package manager, the popup is shown, hidden and shown again with another image, and taps on its
 * grid start the share. The assertions read the grid's item count, the started send intent and the
 * callback text, showing that only the latest show's image and callback take effect.
 */
package com.jalvanex.camera.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.vip.VipMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    /** An installed app taking shared photos only. */
    private static void installPhotoApp(VipMainActivity activity, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = pkg;
        target.activityInfo.name = pkg + ".Share";
        target.nonLocalizedLabel = pkg;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
    }

    /**
     * Lays the grid out at a fixed size first, then builds the view for the position and clicks it
     * as a user tap would.
     */
    private static void tap(GridView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        View item = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(item, position, position);
    }

    @Test
    public void sharesTheImageOfTheLatestShowAndMoreListsPhotoTargets() {
        VipMainActivity vip = Robolectric.buildActivity(VipMainActivity.class).setup().get();
        installPhotoApp(vip, "com.example.photos");
        installPhotoApp(vip, "com.example.album");
        View root = vip.findViewById(R.id.am4).getRootView();
        final StringBuilder shared = new StringBuilder();
        SharePopup popup = new SharePopup(vip);
        // The first show is hidden before the second, so only the second Uri and callback should
        // be used.
        popup.show(root, Uri.parse("file:///first.png"), () -> shared.append("first"));
        popup.hide();
        popup.show(root, Uri.parse("file:///second.png"), () -> shared.append("second"));
        GridView grid = (GridView) vip.findViewById(R.id.p9);
        assertEquals(2, grid.getAdapter().getCount());

        // After the first tap at position 1 the grid still has two entries, and tapping position 1
        // again sends to the second installed app.
        tap(grid, 1);
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 1);
        Intent sent = shadowOf(vip).getNextStartedActivity();
        assertEquals("com.example.album", sent.getComponent().getPackageName());
        // The shared stream is the second show's Uri and the callback run is the second one.
        assertEquals(Uri.parse("file:///second.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("second", shared.toString());
        // The popup's panel is gone once a target is chosen.
        assertEquals(View.GONE, vip.findViewById(R.id.mi).getVisibility());
    }
}
