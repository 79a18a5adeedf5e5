/*
 * Reuses the filter page over the pip packs, reading the cloud store and its own file, and passes
 * its delete list under a pip-specific extra key.
 */
package com.jalvanex.camera.filterstore.pip;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvanex.camera.filterstore.data.FilterCloudStore;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.filterstore.store.MyFilterPage;

/** The user's downloaded pip packs, handled like the filters. */
public class MyPipPage extends MyFilterPage {
    public MyPipPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected FilterLocalStore store() {
        return FilterCloudStore.getInstance();
    }

    @Override
    protected String deleteListExtra() {
        return "extra_delete_pip_list";
    }
}
