/*
 * Immutable holder of one recommended store entry. The recommend-list parser builds it from the
 * JSON fields mapId, packageName, title, description and imageUrl. It has no setters, so every
 * value is fixed once it is constructed, and none is checked here.
 */
package com.jalvanex.camera.store.bean;

/** A recommended store entry (shown under a sticker's detail). */
public class StoreItem {
    private final int mapId;
    private final String packageName;
    private final String title;
    private final String description;
    private final String imageUrl;

    public StoreItem(int mapId, String packageName, String title, String description, String imageUrl) {
        this.mapId = mapId;
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public int getMapId() { return mapId; }
    public String getPackageName() { return packageName; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getImageUrl() { return imageUrl; }
}
