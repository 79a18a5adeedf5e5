/*
 * Shows the names of the sticker packs that LocalStickerRegistry holds as a plain one-line list.
 * The list is rebuilt on construction and again after each install, uninstall or completed payment
 * the host reports. Each rebuild clears the adapter and re-adds every name, so the list reflects
 * only the registry's current contents.
 */
package com.jalvanex.camera.filterstore.sticker;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.bean.StatisticEvent;
import com.jalvanex.camera.extra.util.LocalStickerRegistry;

/** The sticker packs on the device, kept current as packs are installed, removed or paid. */
public class MyStickerPage extends ListView {
    /**
     * Holds one name string per registered pack, in the order getAll returns them.
     */
    private final ArrayAdapter<String> adapter;

    public MyStickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        updateLocalNum();
    }

    /** Lists the sticker packs on the device again. */
    public void updateLocalNum() {
        adapter.clear();
        for (StatisticEvent sticker : LocalStickerRegistry.getInstance().getAll()) {
            adapter.add(sticker.getName());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * No activity result is handled here: it always returns false, so the caller treats the result
     * as not consumed.
     */
    public boolean dealOnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dealPayOver(ExtraItem item) {
        updateLocalNum();
    }

    public void dealInstall(String packageName) {
        updateLocalNum();
    }

    public void dealUninstall(String packageName) {
        updateLocalNum();
    }

    public void destory() {
        adapter.clear();
    }
}
