package com.jalvanex.camera.store.util;

import com.jalvanex.camera.store.module.StoreNetUtil;

/** Addresses on the store server. */
public class StoreUrls {
    /** The full list of a store module. */
    public static String buildUrl(String moduleKey) {
        return System.getProperty(StoreNetUtil.SERVER_PROPERTY, "") + "/store/module?key=" + moduleKey;
    }
}
