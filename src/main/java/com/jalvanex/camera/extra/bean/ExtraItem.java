/*
 * Plain Serializable holder of one store item's fields, filled and read through setters and
 * getters. It computes nothing beyond comparing its pay type with a given value.
 */
package com.jalvanex.camera.extra.bean;

import java.io.Serializable;

/**
 * One item of the store (filter, sticker, theme or pip pack): what it is, where it comes from and
 * whether the user has paid for and installed it.
 */
public class ExtraItem implements Serializable {
    /**
     * The id and the package name are separate strings, and no link is kept between them.
     */
    private String id;
    private int index;
    private String name;
    private String packageName;
    private String resourceUrl;
    private String downloadUrl;
    private String commodityId;
    private String remark;
    /**
     * Only needsPayment reads this beyond its getter, and it tests plain equality: with payType 2,
     * needsPayment(2) is true and needsPayment(1) is false.
     */
    private int payType;
    private int downloadMode;
    /**
     * An int rather than a boolean; the class gives its values no meaning.
     */
    private int newFlag;
    /**
     * Paid and installed are independent flags that nothing here sets or links; callers keep both
     * up to date.
     */
    private boolean paid;
    private boolean installed;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getResourceUrl() { return resourceUrl; }
    public void setResourceUrl(String resourceUrl) { this.resourceUrl = resourceUrl; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getCommodityId() { return commodityId; }
    public void setCommodityId(String commodityId) { this.commodityId = commodityId; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
    public int getDownloadMode() { return downloadMode; }
    public void setDownloadMode(int downloadMode) { this.downloadMode = downloadMode; }
    public int getNewFlag() { return newFlag; }
    public void setNewFlag(int newFlag) { this.newFlag = newFlag; }

    /** True when the item is sold under the given pay type. */
    public boolean needsPayment(int type) { return payType == type; }

    public boolean isPaid() { return paid; }
    public void setPaid(boolean paid) { this.paid = paid; }
    public boolean isInstalled() { return installed; }
    public void setInstalled(boolean installed) { this.installed = installed; }
}
