package com.jalvanex.camera.gallery.common;

/**
 * A date header of the gallery grid; key names its group in the item-count map.
 */
public class DateHeaderItem {

    private final String label;
    private final String key;

    public DateHeaderItem(String label) {
        this(label, label);
    }

    public DateHeaderItem(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }
}
