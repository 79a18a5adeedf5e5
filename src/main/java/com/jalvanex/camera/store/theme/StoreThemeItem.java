package com.jalvanex.camera.store.theme;

import com.jalvanex.camera.filterstore.theme.ThemeItem;

/** A theme as the store lists it, with its preview images ("still##gif"). */
public class StoreThemeItem extends ThemeItem {
    private String previewUrls;

    public String getPreviewUrls() {
        return previewUrls;
    }

    public void setPreviewUrls(String previewUrls) {
        this.previewUrls = previewUrls;
    }
}
