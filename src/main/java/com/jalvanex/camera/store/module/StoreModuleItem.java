package com.jalvanex.camera.store.module;

import com.jalvanex.camera.extra.bean.ExtraItem;

/** One entry of a category: the item and, for banner categories, its banner image. */
public class StoreModuleItem {
    private final ExtraItem extraItem;
    private final String bannerUrl;

    public StoreModuleItem(ExtraItem extraItem, String bannerUrl) {
        this.extraItem = extraItem;
        this.bannerUrl = bannerUrl;
    }

    public ExtraItem getExtraItem() { return extraItem; }
    public String getBannerUrl() { return bannerUrl; }
}
