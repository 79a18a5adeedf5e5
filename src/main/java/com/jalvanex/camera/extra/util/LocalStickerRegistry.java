/*
 * Keeps the packs in memory, loaded once from local_stickers.json in the app's files folder when
 * the lazily built single instance is first requested. The whole file is rewritten after each add
 * and after each remove that finds its pack. Every public method synchronizes on that instance.
 */
package com.jalvanex.camera.extra.util;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.extra.bean.StatisticEvent;
import com.jalvanex.camera.image.emoji.util.StickerManager;
import com.jalvanex.camera.image.folder.FolderUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** The sticker packs installed on the device, by package, kept in a file of the app so they outlive the process. */
public class LocalStickerRegistry {
    private static LocalStickerRegistry instance;
    private final ArrayList<StatisticEvent> stickers = new ArrayList<StatisticEvent>();
    private final File file = new File(CameraApp.getApplication().getFilesDir(), "local_stickers.json");

    private LocalStickerRegistry() {
        try {
            // Any failure ends loading, such as a missing file, bad JSON or an entry lacking name,
            // packageName or bought. Entries read before the failure stay, and the rest are
            // dropped.
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                stickers.add(StatisticEvent.create(json.getString("name"), json.getString("packageName"),
                        json.optString("icon", null), json.getBoolean("bought")));
            }
        } catch (Exception e) {
            // Nothing kept yet.
        }
    }

    public static synchronized LocalStickerRegistry getInstance() {
        if (instance == null) {
            instance = new LocalStickerRegistry();
        }
        return instance;
    }

    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (StatisticEvent sticker : stickers) {
                // A null icon URL makes JSONObject.put drop the key, and the loader's optString
                // turns the missing key back into null.
                array.put(new JSONObject().put("name", sticker.getName()).put("packageName", sticker.getPackageName())
                        .put("icon", sticker.getIconUrl()).put("bought", sticker.isBought()));
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A failed write leaves the in-memory list changed while the file keeps older or
            // partial content.
            e.printStackTrace();
        }
    }

    public synchronized void add(StatisticEvent sticker) {
        // find returns null when the package is new, and removing null changes nothing. Otherwise
        // the old entry goes and the new one lands at the end of the list.
        stickers.remove(find(sticker.getPackageName(), 0));
        stickers.add(sticker);
        save();
    }

    /** Drops the pack, with the stickers unpacked for it (the folder of its name in the sticker folder). */
    public synchronized void remove(String packageName, int type) {
        StatisticEvent found = find(packageName, type);
        if (found != null) {
            stickers.remove(found);
            save();
            FolderUtils.deleteFile(new File(StickerManager.getStickerDir(CameraApp.getApplication()), packageName));
        }
    }

    public synchronized ArrayList<StatisticEvent> getAll() {
        return new ArrayList<StatisticEvent>(stickers);
    }

    public synchronized StatisticEvent find(String packageName, int type) {
        for (StatisticEvent sticker : stickers) {
            // The type argument is not consulted, so the first entry with an equal package name
            // wins.
            if (sticker.getPackageName().equals(packageName)) {
                return sticker;
            }
        }
        return null;
    }
}
