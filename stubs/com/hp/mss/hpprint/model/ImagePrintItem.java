// Stand-in for the HP mobile print SDK's print item (printer host): an asset and how it is scaled on the page.
package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.ImageAsset;

public class ImagePrintItem {

    public enum ScaleType { CENTER, CROP, FIT }

    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CROP;

    private final ScaleType scaleType;
    private final ImageAsset asset;

    public ImagePrintItem(ScaleType scaleType, ImageAsset asset) {
        this.scaleType = scaleType;
        this.asset = asset;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public ImageAsset getAsset() {
        return asset;
    }
}
