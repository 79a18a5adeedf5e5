/*
 * Opens NetImagePreviewView on the second of three image posts served by LocalServer, inside a
 * CustomThemeActivity, and waits until the pager's page on screen is a PhotoView with a loaded
 * bitmap. It then checks the view's position, the item carried by the shown event caught through
 * EventBus, and the size and colour of that page's image.
 */
package com.jalvanex.camera.community.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.jalvanex.camera.community.activity.TopicDetailsActivityTest;
import com.jalvanex.camera.community.model.CommunityItem;
import com.jalvanex.camera.community.model.ImageEvent;
import com.jalvanex.camera.image.PhotoView;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.stubs.LocalServer;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetImagePreviewViewTest {

    /** Hears the preview's "post shown" events. */
    public static class Shown {
        public CommunityItem item;

        public void onEvent(ImageEvent event) {
            if (event.getType() == 2004) {
                item = event.getItem();
            }
        }
    }

    @Test
    public void previewOpensOnTheChosenPostImage() throws Exception {
        String server = LocalServer.start();
        ArrayList<CommunityItem> items = new ArrayList<CommunityItem>();
        for (String id : new String[]{"701", "702", "703"}) {
            CommunityItem item = new CommunityItem();
            item.setId(id);
            item.setType(CommunityItem.TYPE_IMAGE);
            // URLs are built on the base address LocalServer.start returns, for example the base
            // plus /community/image/post-702.png.
            item.setUrl(server + "/community/image/post-" + id + ".png");
            items.add(item);
        }
        Shown shown = new Shown();
        EventBus.getDefault().register(shown);
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        // Start index 1 is the second item, post 702, which the position and event checks expect.
        final NetImagePreviewView preview = new NetImagePreviewView(activity, false, 1, items);
        activity.setContentView(preview);
        // A one-slot array lets the lambda hand the found page back out, since a lambda cannot
        // assign a local variable.
        final PhotoView[] page = new PhotoView[1];
        TopicDetailsActivityTest.waitFor(() -> {
            page[0] = preview.getPosition() == 1 ? (PhotoView) findPage(preview) : null;
            return page[0] != null && TopicDetailsActivityTest.shownBitmap(page[0]) != null;
        });
        EventBus.getDefault().unregister(shown);

        assertEquals(1, preview.getPosition());
        assertNotNull(shown.item);
        assertEquals("702", shown.item.getId());
        Bitmap bitmap = TopicDetailsActivityTest.shownBitmap(page[0]);
        assertEquals(300, bitmap.getWidth());
        TopicDetailsActivityTest.assertColor("#EF6C00", bitmap.getPixel(150, 100));
    }

    /** The pager's page on screen, when it is the given post's. */
    private static View findPage(NetImagePreviewView preview) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) preview.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A ViewPager lays its pages side by side, so the child whose left edge equals the
            // pager's scroll offset is the one filling the screen; with pages w wide, page 1 has
            // left w and is found once scrollX reaches w.
            if (child instanceof PhotoView && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        return null;
    }
}
