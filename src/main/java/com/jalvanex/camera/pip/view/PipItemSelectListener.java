package com.jalvanex.camera.pip.view;

import com.jalvanex.camera.pip.model.scene.info.PipItem;

/**
 * Told when a scene is picked in the scene list.
 */
public interface PipItemSelectListener {
    void onPipItemSelected(PipItem item);
}
