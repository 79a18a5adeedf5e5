/*
 * Mutable store form of a filter pack, adding the store-only fields to ExtraItem. The server
 * parser fills it for every item kind other than 1 and 2, and fills its pip subclass for kind 4.
 * Each field stays null or 0 until set, and no setter checks its value.
 */
package com.jalvanex.camera.store.filter;

import com.jalvanex.camera.extra.bean.ExtraItem;

/** A filter pack as the store lists it. */
public class StoreFilterItem extends ExtraItem {
    private String previewUrls;
    /**
     * The parser takes this from the JSON contentId and falls back to the numeric id, so it is 0
     * only when both are missing or not numeric.
     */
    private int contentId;
    private int unlockType;
    private String productId;
    private String backgroundColor;
    private String countText;

    public String getPreviewUrls() { return previewUrls; }
    public void setPreviewUrls(String previewUrls) { this.previewUrls = previewUrls; }
    public int getContentId() { return contentId; }
    public void setContentId(int contentId) { this.contentId = contentId; }
    public int getUnlockType() { return unlockType; }
    public void setUnlockType(int unlockType) { this.unlockType = unlockType; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    public String getCountText() { return countText; }
    public void setCountText(String countText) { this.countText = countText; }
}
