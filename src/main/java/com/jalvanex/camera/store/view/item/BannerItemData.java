package com.jalvanex.camera.store.view.item;

/** One row of the store list: a header, a group of items or an ad. */
public class BannerItemData {
}
