// Stand-in for the maker's ad SDK bean com.evrotia.commerce.ad.bean.AdInfoBean: one offline
// ("filler") ad of the maker's own.
package com.evrotia.commerce.ad.bean;

public class AdInfoBean {
    private final int moduleId;
    private final String name;
    private final String remdMsg;
    private final String icon;
    private final String banner;

    public AdInfoBean(int moduleId, String name, String remdMsg, String icon, String banner) {
        this.moduleId = moduleId;
        this.name = name;
        this.remdMsg = remdMsg;
        this.icon = icon;
        this.banner = banner;
    }

    public int getModuleId() { return moduleId; }
    public String getName() { return name; }
    public String getRemdMsg() { return remdMsg; }
    public String getIcon() { return icon; }
    public String getBanner() { return banner; }
    /** The placeholder ad states no download count. */
    public String getDownloadCountStr() { return ""; }
}
