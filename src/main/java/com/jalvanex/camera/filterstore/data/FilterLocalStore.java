/*
 * Keeps a map of FilterInfo by package name, loaded once from a JSON file in the app's files
 * folder when the store is built and rewritten whole after every change. Each mutator runs under
 * the instance lock, changes the map, then calls save, so the file follows the map. If a save
 * fails, the error is only printed and the file stays behind the map until the next successful
 * save. The file name comes from the constructor, so a subclass keeps its own list in its own
 * file.
 */
package com.jalvanex.camera.filterstore.data;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.filterstore.bean.FilterInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The filters on the device, by package: downloaded from the store (online, enabled) or found as
 * zips to import (disabled until the user enables them). The list is kept in a file of the app,
 * so it outlives the process.
 */
public class FilterLocalStore {
    private static FilterLocalStore instance;
    /**
     * Insertion order is kept, so getLocalFilters lists filters in the order they were first
     * added; re-putting a known package replaces its entry without moving it.
     */
    private final LinkedHashMap<String, FilterInfo> filters = new LinkedHashMap<String, FilterInfo>();
    private final File file;

    protected FilterLocalStore() {
        this("local_filters.json");
    }

    protected FilterLocalStore(String fileName) {
        file = new File(CameraApp.getApplication().getFilesDir(), fileName);
        try {
            // Any failure (no file yet, unreadable JSON, a missing key) ends the load, and entries
            // read before it stay in the map.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                FilterInfo info = new FilterInfo(json.getString("name"), json.getString("packageName"),
                        json.getInt("type"), json.optString("path", null), 0);
                info.setState(json.getInt("state"));
                info.setLocked(json.getBoolean("locked"));
                filters.put(info.getPackageName(), info);
            }
        } catch (Exception e) {
            // Nothing kept yet.
        }
    }

    public static synchronized FilterLocalStore getInstance() {
        if (instance == null) {
            instance = new FilterLocalStore();
        }
        return instance;
    }

    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (FilterInfo info : filters.values()) {
                // org.json drops a key put with a null value, so an entry without a path is
                // written with no "path" key and reads back as null through optString.
                array.put(new JSONObject().put("name", info.getName()).put("packageName", info.getPackageName())
                        .put("type", info.getType()).put("path", info.getPath()).put("state", info.getState())
                        .put("locked", info.isLocked()));
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(array.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void add(FilterInfo info) {
        // A package already listed is replaced and keeps its place in the order.
        filters.put(info.getPackageName(), info);
        save();
    }

    public synchronized void remove(String packageName) {
        filters.remove(packageName);
        save();
    }

    /** Zip packs found on the device: each is listed, disabled, unless already known. */
    public synchronized void setNames(ArrayList<String> names) {
        for (String name : names) {
            // Known packages keep their type and state, so a name already downloaded online stays
            // online and enabled.
            if (!filters.containsKey(name)) {
                FilterInfo info = new FilterInfo(name, name, FilterInfo.TYPE_ZIP, null, 0);
                info.setState(FilterInfo.STATE_DISABLED);
                filters.put(name, info);
            }
        }
        // Saves even when no name was new.
        save();
    }

    public synchronized FilterInfo find(String packageName) {
        return filters.get(packageName);
    }

    public synchronized void unlock(String packageName) {
        FilterInfo info = filters.get(packageName);
        if (info != null) {
            info.setLocked(false);
            save();
        }
    }

    public synchronized void enable(String packageName) {
        FilterInfo info = filters.get(packageName);
        if (info != null) {
            info.setState(FilterInfo.STATE_ENABLED);
            save();
        }
    }

    public synchronized ArrayList<FilterInfo> getLocalFilters() {
        // The list is new on each call, but its FilterInfo objects are the store's own, so
        // changing their state changes the store without saving it.
        return new ArrayList<FilterInfo>(filters.values());
    }
}
