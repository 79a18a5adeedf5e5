/*
 * A store category as parsed from the server. Its number settings are fixed at construction, and
 * its two lists, sections and items, start empty and are filled afterwards through the getters.
 * The getters hand out the live lists rather than copies, so a caller that adds or clears entries
 * changes the category itself.
 */
package com.jalvanex.camera.store.module;

import java.util.ArrayList;

/**
 * A store category: its ids, type (1 and 13 are banner categories), layout (1 single list of
 * sections, 2 grid), paging, sections (tabs) and items.
 */
public class StoreCategory {
    /**
     * Distinct from categoryId; the module request reports this id back to its callback as the
     * category the answer belongs to.
     */
    private int id;
    private int categoryId;
    private int categoryType;
    private int layoutType;
    private int pageCount;
    private final ArrayList<StoreTab> tabs = new ArrayList<StoreTab>();
    private final ArrayList<StoreModuleItem> items = new ArrayList<StoreModuleItem>();

    public StoreCategory(int id, int categoryId, int categoryType, int layoutType, int pageCount) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryType = categoryType;
        this.layoutType = layoutType;
        this.pageCount = pageCount;
    }

    public int getId() { return id; }
    public int getCategoryId() { return categoryId; }
    public int getCategoryType() { return categoryType; }
    public int getLayoutType() { return layoutType; }
    public int getPageCount() { return pageCount; }
    public ArrayList<StoreTab> getTabs() { return tabs; }
    public ArrayList<StoreModuleItem> getItems() { return items; }
}
