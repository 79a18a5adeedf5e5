/*
 * Serializable detail-screen model. from copies a StoreFilterItem's fields and marks with the
 * cloud flag whether the item came in as a pip item; setters then fill or overwrite the rest.
 * Beyond getters and setters, it derives only isVip, from the pay type.
 */
package com.jalvanex.camera.filterstore.bean;

import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.store.pip.PipStoreItem;

import java.io.Serializable;

/**
 * A store filter or pip (cloud filter) pack as its detail screen shows it. Pay type 1 = sold;
 * unlock type 3 = unlocked by a reward. Preview URL is "still##gif".
 */
public class FilterContentInfo implements Serializable {
    /**
     * Starts equal to zipId. setMapId later replaces it, while zipId keeps the value from the
     * store item.
     */
    private int contentId;
    private String name;
    private String packageName;
    private boolean cloudFilter;
    /**
     * Seeded from the item's paid state and changeable by setUnlocked, so it can come to differ
     * from what the pay type suggests.
     */
    private boolean unlocked;
    private String countText;
    private String backgroundColor;
    private int unlockType;
    private int zipId;
    /**
     * Holds the item's preview URLs string unchanged; nothing here splits it.
     */
    private String previewUrl;
    /**
     * Compared against 3 by isVip; any other value counts as not VIP.
     */
    private int payType;
    private int downloadState;
    private String commodityId;
    private String productId;
    private String remark;
    private String iconUrl;
    private String description;
    private String size;
    private String imageUrl;
    private String imageName;
    private int category;
    private int subType;
    private int type;
    private int lock;
    private boolean installed;
    private String downloadUrl;

    /**
     * Takes the base type so that one copy serves both kinds; fromPipItem can pass a PipStoreItem
     * here only because it is a StoreFilterItem.
     */
    private static FilterContentInfo from(StoreFilterItem item, boolean cloud) {
        FilterContentInfo info = new FilterContentInfo();
        info.contentId = item.getContentId();
        // Both ids come from the content id: content id 5 gives contentId 5 and zipId 5. After
        // setMapId(9), getContentId returns 9 while getZipId still returns 5.
        info.zipId = item.getContentId();
        info.name = item.getName();
        info.packageName = item.getPackageName();
        info.cloudFilter = cloud;
        info.unlocked = item.isPaid();
        info.countText = item.getCountText();
        info.backgroundColor = item.getBackgroundColor();
        info.unlockType = item.getUnlockType();
        info.previewUrl = item.getPreviewUrls();
        info.payType = item.getPayType();
        info.commodityId = item.getCommodityId();
        info.productId = item.getProductId();
        info.remark = item.getRemark();
        // The icon comes from the item's resource URL, not from a separate icon field.
        info.iconUrl = item.getResourceUrl();
        return info;
    }

    public static FilterContentInfo fromStoreItem(StoreFilterItem item) {
        return from(item, false);
    }

    public static FilterContentInfo fromPipItem(PipStoreItem item) {
        // Sets cloudFilter, which isCloudFilter reports; the fields copied are the same as for a
        // filter item.
        return from(item, true);
    }

    public int getContentId() { return contentId; }
    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public boolean isCloudFilter() { return cloudFilter; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean unlocked) { this.unlocked = unlocked; }
    public String getCountText() { return countText; }
    public String getBackgroundColor() { return backgroundColor; }
    public int getUnlockType() { return unlockType; }
    public int getZipId() { return zipId; }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public int getPayType() { return payType; }
    public void setDownloadState(int downloadState) { this.downloadState = downloadState; }
    public String getCommodityId() { return commodityId; }
    public String getProductId() { return productId; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getIconUrl() { return iconUrl; }
    public void setName(String name) { this.name = name; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    /** The store's map id of the pack. */
    public void setMapId(int mapId) { this.contentId = mapId; }
    /**
     * Replaces the color copied from the store item's background color, which getBackgroundColor
     * reads back.
     */
    public void setColor(String color) { this.backgroundColor = color; }
    public void setDescription(String description) { this.description = description; }
    public void setSize(String size) { this.size = size; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public void setCategory(int category) { this.category = category; }
    public void setSubType(int subType) { this.subType = subType; }
    public void setType(int type) { this.type = type; }
    public void setLock(int lock) { this.lock = lock; }
    public void setInstalled(boolean installed) { this.installed = installed; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    /** VIP packs are unlocked for subscribers. */
    public boolean isVip() { return payType == 3; }
}
