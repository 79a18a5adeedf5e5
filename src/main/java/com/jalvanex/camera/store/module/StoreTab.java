package com.jalvanex.camera.store.module;

/** A section of a store category: its id, title and module. */
public class StoreTab {
    private final int id;
    private final String title;
    private final StoreModule module;

    public StoreTab(int id, String title, StoreModule module) {
        this.id = id;
        this.title = title;
        this.module = module;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public StoreModule getModule() { return module; }
}
