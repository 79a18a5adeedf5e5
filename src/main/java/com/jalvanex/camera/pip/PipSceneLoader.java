package com.jalvanex.camera.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterCloudStore;
import com.jalvanex.camera.pip.model.scene.info.PipItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns scene package names into {@link PipItem}s. A built-in scene's frame colour comes from its
 * name, a pack installed from the store (FilterCloudStore) takes its frame image's colour; an
 * unknown or unreadable package gives null.
 */
public class PipSceneLoader {
    private static final String[] NAMES = {"white", "black", "gold"};
    private static final int[] FRAME_COLORS = {0xFFFFFFFF, 0xFF212121, 0xFFD4AF37};

    public static PipItem loadItem(Context context, String packageName) {
        for (int i = 0; i < NAMES.length; i++) {
            if ((PipConfig.SCENE_PREFIX + NAMES[i]).equals(packageName)) {
                return new PipItem(i + 1, packageName, NAMES[i], FRAME_COLORS[i]);
            }
        }
        FilterInfo pack = FilterCloudStore.getInstance().find(packageName);
        Bitmap frame = pack == null || pack.getPath() == null ? null : BitmapFactory.decodeFile(pack.getPath());
        if (frame != null) {
            return new PipItem(packageName.hashCode(), packageName, pack.getName(),
                    frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        }
        return null;
    }

    public static List<PipItem> loadScenes(List<String> packageNames) {
        List<PipItem> items = new ArrayList<>();
        for (String name : packageNames) {
            PipItem item = loadItem(null, name);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
