/*
 * Holds one picture-in-picture scene as an immutable value: all four fields are final, set once in
 * the constructor and only read back by the getters.
 */
package com.jalvanex.camera.pip.model.scene.info;

/**
 * One picture-in-picture scene: its id, package name, display name and frame colour.
 */
public class PipItem {
    /**
     * The scene list compares ids to find an item's position, so two items with equal ids count as
     * the same place.
     */
    private final int id;
    private final String packageName;
    private final String name;
    private final int frameColor;

    public PipItem(int id, String packageName, String name, int frameColor) {
        this.id = id;
        this.packageName = packageName;
        this.name = name;
        this.frameColor = frameColor;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getFrameColor() {
        return frameColor;
    }
}
