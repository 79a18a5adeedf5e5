package com.jalvanex.camera.mainbanner;

import java.io.Serializable;

/**
 * Where a banner (or a topic's join button) leads: a jump type with its value and parameters.
 * Types 30, 31 and 32 open the front, back and dynamic camera; 1 opens the value as a web address;
 * 2 opens the gallery to pick a picture.
 */
public class BannerItem implements Serializable {
    public static final int TYPE_URL = 1;
    public static final int TYPE_GALLERY = 2;
    public static final int TYPE_FRONT_CAMERA = 30;
    public static final int TYPE_BACK_CAMERA = 31;
    public static final int TYPE_DYNAMIC_CAMERA = 32;

    private final int jumpType;
    private final String jumpValue;
    private final String jumpParams;

    public BannerItem(int jumpType, String jumpValue, String jumpParams) {
        this.jumpType = jumpType;
        this.jumpValue = jumpValue;
        this.jumpParams = jumpParams;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getJumpParams() {
        return jumpParams;
    }
}
