/*
 * Holds one device picture's file path, size and orientation. The picker loads the thumbnail and
 * builds the file Uri from the path, and passes the orientation on to the editor.
 */
package com.jalvanex.camera.community.bean;

/**
 * A picture on the device, as the topic's picker lists it.
 */
public class LocalImageItem {
    private String path;
    private int width;
    private int height;
    private int orientation;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
