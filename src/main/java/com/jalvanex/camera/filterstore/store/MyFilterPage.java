/*
 * Lists the names of the filters that FilterLocalStore reports and keeps a parallel list of
 * FilterInfo, so a list position maps back to its filter. A long press removes that filter from
 * the store, deletes its file when it has a path, records it, and rebuilds both lists. backAction
 * then passes the recorded filters to the caller's Intent. store() and deleteListExtra() can be
 * overridden, so a subclass can point the page at another store and extra key.
 */
package com.jalvanex.camera.filterstore.store;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;

import java.io.File;
import java.util.ArrayList;

/**
 * The user's downloaded filters. A long press deletes one; the deleted ones are handed back to
 * the store when the screen closes.
 */
public class MyFilterPage extends ListView {
    private final ArrayList<FilterInfo> deleted = new ArrayList<FilterInfo>();
    /**
     * Must stay index-aligned with the adapter's names, which is why updateLocalNum refills both
     * lists together.
     */
    private final ArrayList<FilterInfo> filters = new ArrayList<FilterInfo>();
    private final ArrayAdapter<String> adapter;

    public MyFilterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FilterInfo info = filters.get(position);
                store().remove(info.getPackageName());
                if (info.getPath() != null) {
                    new File(info.getPath()).delete();
                }
                deleted.add(info);
                updateLocalNum();
                return true;
            }
        });
        updateLocalNum();
    }

    protected FilterLocalStore store() {
        return FilterLocalStore.getInstance();
    }

    protected String deleteListExtra() {
        return "extra_delete_filter_list";
    }

    /** Lists the filters on the device again. */
    public void updateLocalNum() {
        filters.clear();
        filters.addAll(store().getLocalFilters());
        adapter.clear();
        for (FilterInfo info : filters) {
            adapter.add(info.getName());
        }
        adapter.notifyDataSetChanged();
    }

    public void backAction(Intent intent) {
        if (!deleted.isEmpty()) {
            // A new list is put into the Intent, so later deletions don't change the one already
            // placed there. Nothing is added when no filter was deleted.
            intent.putExtra(deleteListExtra(), new ArrayList<FilterInfo>(deleted));
        }
    }
}
