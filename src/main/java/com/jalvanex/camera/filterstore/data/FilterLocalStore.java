package com.jalvanex.camera.filterstore.data;

import com.jalvanex.camera.filterstore.bean.FilterInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The filters on the device, by package: downloaded from the store (online, enabled) or found as
 * zips to import (disabled until the user enables them).
 */
public class FilterLocalStore {
    private static FilterLocalStore instance;
    private final LinkedHashMap<String, FilterInfo> filters = new LinkedHashMap<String, FilterInfo>();

    protected FilterLocalStore() {
    }

    public static synchronized FilterLocalStore getInstance() {
        if (instance == null) {
            instance = new FilterLocalStore();
        }
        return instance;
    }

    public synchronized void add(FilterInfo info) {
        filters.put(info.getPackageName(), info);
    }

    public synchronized void remove(String packageName) {
        filters.remove(packageName);
    }

    /** Zip packs found on the device: each is listed, disabled, unless already known. */
    public synchronized void setNames(ArrayList<String> names) {
        for (String name : names) {
            if (!filters.containsKey(name)) {
                FilterInfo info = new FilterInfo(name, name, FilterInfo.TYPE_ZIP, null, 0);
                info.setState(FilterInfo.STATE_DISABLED);
                filters.put(name, info);
            }
        }
    }

    public synchronized FilterInfo find(String packageName) {
        return filters.get(packageName);
    }

    public synchronized void unlock(String packageName) {
        FilterInfo info = filters.get(packageName);
        if (info != null) {
            info.setLocked(false);
        }
    }

    public synchronized void enable(String packageName) {
        FilterInfo info = filters.get(packageName);
        if (info != null) {
            info.setState(FilterInfo.STATE_ENABLED);
        }
    }

    public synchronized ArrayList<FilterInfo> getLocalFilters() {
        return new ArrayList<FilterInfo>(filters.values());
    }
}
