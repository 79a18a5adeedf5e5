package com.jalvanex.camera.filterstore.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.util.LocalStickerRegistry;
import com.jalvanex.camera.store.activity.StoreActivity;
import com.jalvanex.camera.store.activity.StoreActivityTest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest {
    @Test
    public void tappingAStoreStickerOpensItsDetail() throws Exception {
        StoreActivity store = StoreActivityTest.openStore(2, "Cats");
        StoreActivityTest.tapItem(store, "Cats");
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), intent.getComponent().getClassName());
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals("Cats", ((TextView) detail.findViewById(R.id.tm)).getText().toString());
    }

    @Test
    public void downloadButtonInstallsTheStickerPack() throws Exception {
        StoreActivity store = StoreActivityTest.openStore(2, "Hats");
        StoreActivityTest.tapItem(store, "Hats");
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.u_).performClick();
        for (int i = 0; i < 1000 && LocalStickerRegistry.getInstance().find("com.jalvanex.camera.sticker.hats", 1) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(LocalStickerRegistry.getInstance().find("com.jalvanex.camera.sticker.hats", 1));
    }
}
