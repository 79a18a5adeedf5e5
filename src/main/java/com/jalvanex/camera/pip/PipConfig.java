package com.jalvanex.camera.pip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The picture-in-picture scenes the app offers, by package name. These are the built-in ones;
 * {@link PipSceneLoader} knows how each looks.
 */
public class PipConfig {
    public static final String SCENE_PREFIX = "com.jalvanex.camera.pip.scene.";

    public static List<String> getScenes() {
        return new ArrayList<>(Arrays.asList(SCENE_PREFIX + "white", SCENE_PREFIX + "black", SCENE_PREFIX + "gold"));
    }
}
