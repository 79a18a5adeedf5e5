package com.jalvanex.camera.pip.activity.pip;

import android.app.Activity;
import android.os.Bundle;

import com.jalvanex.camera.pip.PipConfig;
import com.jalvanex.camera.pip.PipSceneLoader;
import com.jalvanex.camera.pip.model.scene.info.PipItem;
import com.jalvanex.camera.pip.view.TPipStyleListScrollView;

/**
 * The picture-in-picture camera. It opens on the scene list, with the scene named by the
 * PACKAGE_NAME extra (or the first) selected; the live preview belongs to the camera job.
 */
public class PipRealTimeCameraActivity extends Activity {
    public static final String EXTRA_PACKAGE_NAME = "com.jalvanex.camera.extra.PACKAGE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TPipStyleListScrollView list = new TPipStyleListScrollView(this, null);
        for (PipItem item : PipSceneLoader.loadScenes(PipConfig.getScenes())) {
            list.addPipItem(item);
        }
        String selected = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        list.setItemSelected(selected != null ? selected : PipConfig.getScenes().get(0), true);
        setContentView(list);
    }
}
