package com.jalvanex.camera.store.view.item;

import com.jalvanex.camera.store.module.StoreTab;

/** The title row of a store section, with its "more" entry. */
public class StoreHeaderItem extends BannerItemData {
    private StoreTab tab;
    private int type;

    public StoreTab getTab() {
        return tab;
    }

    public void setTab(StoreTab tab) {
        this.tab = tab;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The store page key of the header's section: 1 filters, 2 stickers, 3 pips. */
    public int getSection() {
        return type;
    }
}
