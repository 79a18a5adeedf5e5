package com.jalvanex.camera.filterstore.activity;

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
public class FilterDetailsActivityTest {
    @Test
    public void tappingAStoreFilterOpensItsDetail() throws Exception {
        StoreActivity store = StoreActivityTest.openStore(1, "Warm Film");
        StoreActivityTest.tapItem(store, "Warm Film");
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), intent.getComponent().getClassName());
        FilterDetailsActivity detail = Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup().get();
        assertFalse(detail.isFinishing());
        assertEquals("Warm Film", ((TextView) detail.findViewById(R.id.ub)).getText().toString());
    }
}
