package com.jalvanex.camera.filterstore.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.store.activity.StoreActivity;
import com.jalvanex.camera.store.activity.StoreActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
