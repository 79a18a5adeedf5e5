/*
 * Immutable record of one installed sticker pack: its name, package name, icon URL and whether it
 * was bought, all fixed when create builds it.
 */
package com.jalvanex.camera.extra.bean;

/** A sticker pack on the device, as the local registry keeps it. */
public class StatisticEvent {
    private final String name;
    private final String packageName;
    private final String iconUrl;
    private final boolean bought;

    private StatisticEvent(String name, String packageName, String iconUrl, boolean bought) {
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.bought = bought;
    }

    /**
     * The only way to build one, as the constructor is private; the registry passes a null icon
     * when its stored entry has none.
     */
    public static StatisticEvent create(String name, String packageName, String iconUrl, boolean bought) {
        return new StatisticEvent(name, packageName, iconUrl, bought);
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isBought() {
        return bought;
    }
}
