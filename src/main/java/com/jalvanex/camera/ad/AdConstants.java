/*
 * Holds nothing but string constants, so each value is the name itself. Changing a value changes
 * what is sent under that position. Two constants with the same value could not be told apart.
 */
package com.jalvanex.camera.ad;

/**
 * Ad position names sent with the ad requests and statistics.
 */
public class AdConstants {
    public static final String AD_POSITION = "share_image";
    public static final String ENTRANCE = "share";
    public static final String INTERCEPTED_AD_POSITION = "intercepted";
    public static final String NATIVE_AD_POSITION = "native";
    public static final String MEDIUM_RECT_AD_POSITION = "medium_rect";
    public static final String MEDIUM_RECT_AD_ALT_POSITION = "medium_rect_alt";
    public static final String SMALL_NATIVE_AD_POSITION = "small_native";
    public static final String CARD_NATIVE_AD_POSITION = "card_native";
    public static final String STORE_AD_PLACEMENT = "store";
    /**
     * Unlike its suffix suggests, this is a text name like the others, not a number.
     */
    public static final String AD_MODULE_ID = "sticker_store";
    public static final String FILTER_STORE_AD_POSITION = "filter_store";
    public static final String FILTER_STORE_AD_CLICK_POSITION = "filter_store_click";
    public static final String STICKER_DETAIL_POSITION = "sticker_detail";
    /**
     * A constant like the rest despite its lower camel case name. Refer to it by this exact
     * spelling.
     */
    public static final String exitAdPosition = "gallery_exit";
    public static final String ENTRANCE_LOTTERY = "lottery";
    public static final String ENTRANCE_LOTTERY_EXIT = "lottery_exit";
}
