// Stand-in for the maker's ad SDK com.evrotia.commerce.ad.params.AdSet: the ad types (network and
// kind) a request allows.
package com.evrotia.commerce.ad.params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdSet {
    private final List<AdType> adTypes;

    private AdSet(List<AdType> adTypes) {
        this.adTypes = Collections.unmodifiableList(adTypes);
    }

    public List<AdType> getAdTypes() {
        return adTypes;
    }

    public static class AdType {
        public final int type;
        public final int subType;

        public AdType(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }
    }

    public static class Builder {
        private final List<AdType> adTypes = new ArrayList<AdType>();

        public Builder add(AdType adType) {
            adTypes.add(adType);
            return this;
        }

        public AdSet build() {
            return new AdSet(new ArrayList<AdType>(adTypes));
        }
    }
}
