package com.jalvanex.camera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.store.activity.StoreActivity;
import com.jalvanex.camera.store.activity.StoreActivityTest;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FilterDetailsActivityTest {

    /** Opens the detail of the store filter named name from store page 1. */
    static FilterDetailsActivity openDetail(String name) throws Exception {
        StoreActivity store = StoreActivityTest.openStore(1, name);
        StoreActivityTest.tapItem(store, name);
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(FilterDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FilterDetailsActivity.class, intent).setup().get();
    }

    /** Waits for the filter named name in the editor's and camera's filter list. */
    static FilterInfo awaitInFilterList(String name) throws Exception {
        for (int i = 0; i < 1000; i++) {
            for (FilterInfo info : FilterLoader.getFilterList(null)) {
                if (name.equals(info.getName())) {
                    return info;
                }
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    @Test
    public void tappingAStoreFilterOpensItsDetail() throws Exception {
        FilterDetailsActivity detail = openDetail("Warm Film");
        assertFalse(detail.isFinishing());
        assertEquals("Warm Film", ((TextView) detail.findViewById(R.id.ub)).getText().toString());
    }

    @Test
    public void downloadPutsTheFilterInTheFilterListAndItStaysAfterARestart() throws Exception {
        FilterDetailsActivity detail = openDetail("Cold Steel");
        detail.findViewById(R.id.uj).performClick();
        FilterInfo installed = awaitInFilterList("Cold Steel");
        assertTrue(FilterLoader.createFilter(detail, installed) instanceof GPUImageLookupFilter);

        Field instance = FilterLocalStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(installed.getPath(), FilterLocalStore.getInstance().find(installed.getPackageName()).getPath());
    }
}
