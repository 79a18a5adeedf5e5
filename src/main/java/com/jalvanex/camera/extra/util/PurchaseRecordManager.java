/*
 * Stores two string sets in the store_purchase_records preferences: bought item ids or package
 * names under purchased, and installed theme packages under themes. Each change reads the set,
 * edits a copy and writes it back with apply, which saves in the background.
 */
package com.jalvanex.camera.extra.util;

import android.content.SharedPreferences;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.extra.bean.ExtraItem;

import java.util.HashSet;
import java.util.Set;

/** Keeps the store items the user has bought, and the installed themes, across starts. */
public class PurchaseRecordManager {
    private static final String PREFS = "store_purchase_records";
    private static final String KEY_PURCHASED = "purchased";
    private static final String KEY_THEMES = "themes";
    private static PurchaseRecordManager instance;
    private final SharedPreferences prefs;

    private PurchaseRecordManager() {
        prefs = CameraApp.getApplication().getSharedPreferences(PREFS, 0);
    }

    public static synchronized PurchaseRecordManager getInstance() {
        if (instance == null) {
            instance = new PurchaseRecordManager();
        }
        return instance;
    }

    private Set<String> get(String key) {
        // Copied because the set that getStringSet returns must not be modified in place.
        return new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
    }

    private void put(String key, String value, boolean add) {
        Set<String> set = get(key);
        // Adding a value already there, or removing one that is absent, leaves the set as it was,
        // though it is still written back.
        if (add) set.add(value); else set.remove(value);
        prefs.edit().putStringSet(key, set).apply();
    }

    public void addPurchased(String id) {
        if (id != null) {
            put(KEY_PURCHASED, id, true);
        }
    }

    /**
     * The four purchase checks all look in the same set, so one addPurchased unlocks a name for
     * every check.
     */
    public boolean isFilterPurchased(String packageName) {
        return get(KEY_PURCHASED).contains(packageName);
    }

    public boolean isCloudFilterPurchased(String packageName) {
        return get(KEY_PURCHASED).contains(packageName);
    }

    public boolean isUnlockedForUse(String packageName) {
        return get(KEY_PURCHASED).contains(packageName);
    }

    public boolean isUnlockedForDownload(String packageName) {
        return get(KEY_PURCHASED).contains(packageName);
    }

    public void onThemeInstalled(ExtraItem item) {
        put(KEY_THEMES, item.getPackageName(), true);
    }

    public void onThemeUninstalled(String packageName) {
        put(KEY_THEMES, packageName, false);
    }
}
