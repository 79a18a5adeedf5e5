package com.jalvanex.camera.store.view.item;

import com.jalvanex.camera.ad.wrapper.AdItem;

/** The ad row placed among the store's rows. */
public class StoreAdItem extends BannerItemData {
    private AdItem ad;
    private int type;

    public AdItem getAd() {
        return ad;
    }

    public void setAd(AdItem ad) {
        this.ad = ad;
    }

    public void setType(int type) {
        this.type = type;
    }
}
