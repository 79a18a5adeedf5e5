package com.jalvanex.camera.extra.util;

import com.jalvanex.camera.extra.bean.StatisticEvent;

import java.util.ArrayList;

/** The sticker packs installed on the device, by package. */
public class LocalStickerRegistry {
    private static LocalStickerRegistry instance;
    private final ArrayList<StatisticEvent> stickers = new ArrayList<StatisticEvent>();

    public static synchronized LocalStickerRegistry getInstance() {
        if (instance == null) {
            instance = new LocalStickerRegistry();
        }
        return instance;
    }

    public synchronized void add(StatisticEvent sticker) {
        remove(sticker.getPackageName(), 0);
        stickers.add(sticker);
    }

    public synchronized void remove(String packageName, int type) {
        StatisticEvent found = find(packageName, type);
        if (found != null) {
            stickers.remove(found);
        }
    }

    public synchronized ArrayList<StatisticEvent> getAll() {
        return new ArrayList<StatisticEvent>(stickers);
    }

    public synchronized StatisticEvent find(String packageName, int type) {
        for (StatisticEvent sticker : stickers) {
            if (sticker.getPackageName().equals(packageName)) {
                return sticker;
            }
        }
        return null;
    }
}
