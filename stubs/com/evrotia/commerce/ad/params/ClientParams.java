// Stand-in for the maker's ad SDK com.evrotia.commerce.ad.params.ClientParams.
package com.evrotia.commerce.ad.params;

public class ClientParams {
    public final String buyChannel;
    public final long installTime;
    public final boolean online;
    public String useFrom;

    public ClientParams(String buyChannel, long installTime, boolean online) {
        this.buyChannel = buyChannel;
        this.installTime = installTime;
        this.online = online;
    }

    public void setUseFrom(String useFrom) {
        this.useFrom = useFrom;
    }
}
