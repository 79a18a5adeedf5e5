package com.jalvanex.camera.store.util;

/** Addresses on the store server. */
public class StoreUrls {
    /** The full list of a store module, on the store server. */
    public static String buildUrl(String moduleKey) {
        return "/store/module?key=" + moduleKey;
    }
}
