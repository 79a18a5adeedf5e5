package com.jalvanex.camera.pip;

import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterCloudStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture-in-picture scenes the app offers, by package name: the built-in ones, then the
 * enabled packs installed from the store; {@link PipSceneLoader} knows how each looks.
 */
public class PipConfig {
    public static final String SCENE_PREFIX = "com.jalvanex.camera.pip.scene.";

    public static List<String> getScenes() {
        List<String> scenes = new ArrayList<>(Arrays.asList(SCENE_PREFIX + "white", SCENE_PREFIX + "black", SCENE_PREFIX + "gold"));
        for (FilterInfo pack : FilterCloudStore.getInstance().getLocalFilters()) {
            if (pack.getState() == FilterInfo.STATE_ENABLED && pack.getPath() != null) {
                scenes.add(pack.getPackageName());
            }
        }
        return scenes;
    }
}
