package com.jalvanex.camera.store.pip;

import com.jalvanex.camera.store.filter.StoreFilterItem;

/** A pip (picture-in-picture) pack as the store lists it: a cloud filter pack. */
public class PipStoreItem extends StoreFilterItem {
}
