// Stand-in for the maker's ad SDK bean com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean:
// the frequency settings of one ad module.
package com.evrotia.commerce.ad.http.bean;

public class BaseModuleDataItemBean {
    private final int virtualModuleId;
    private final int adFrequency;
    private final int adfirst;
    private final int adsplit;
    private final int adcolsetype;

    public BaseModuleDataItemBean(int virtualModuleId, int adFrequency, int adfirst, int adsplit, int adcolsetype) {
        this.virtualModuleId = virtualModuleId;
        this.adFrequency = adFrequency;
        this.adfirst = adfirst;
        this.adsplit = adsplit;
        this.adcolsetype = adcolsetype;
    }

    public int getVirtualModuleId() { return virtualModuleId; }
    public int getAdFrequency() { return adFrequency; }
    public int getAdfirst() { return adfirst; }
    public int getAdsplit() { return adsplit; }
    public int getAdcolsetype() { return adcolsetype; }
}
