package com.jalvanex.camera.filterstore.data;

/** The pip (cloud filter) packs on the device, kept like the local filters. */
public class FilterCloudStore extends FilterLocalStore {
    private static FilterCloudStore instance;

    protected FilterCloudStore() {
        super("cloud_filters.json");
    }

    public static synchronized FilterCloudStore getInstance() {
        if (instance == null) {
            instance = new FilterCloudStore();
        }
        return instance;
    }
}
