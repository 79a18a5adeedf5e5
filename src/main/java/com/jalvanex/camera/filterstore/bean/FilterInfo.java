package com.jalvanex.camera.filterstore.bean;

import java.io.Serializable;

/**
 * A filter the app can apply: built in, downloaded from the store (online) or imported from a
 * zip, which may be disabled until the user enables it.
 */
public class FilterInfo implements Serializable {
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_ZIP = 2;
    public static final int TYPE_DOWNLOADED = 3;

    public static final int STATE_ENABLED = 1;
    public static final int STATE_DISABLED = 0;

    private final String name;
    private final String packageName;
    private final int type;
    private final String path;
    private final int displayName;
    private int state = STATE_ENABLED;
    private boolean locked;

    public FilterInfo(String name, String packageName, int type, String path, int displayName) {
        this.name = name;
        this.packageName = packageName;
        this.type = type;
        this.path = path;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public int getType() { return type; }
    public String getPath() { return path; }
    /** String resource of the name shown to the user. */
    public int getDisplayName() { return displayName; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
}
