package com.jalvanex.camera.store.module;

/** The server module behind a store tab; its key names the module's own list. */
public class StoreModule {
    private final String key;

    public StoreModule(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
