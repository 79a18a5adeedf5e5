package com.jalvanex.camera.filterstore.theme;

import com.jalvanex.camera.extra.bean.ExtraItem;

/** A theme pack (an app of its own) offered by the store. */
public class ThemeItem extends ExtraItem {
}
