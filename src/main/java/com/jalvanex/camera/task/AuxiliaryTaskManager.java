package com.jalvanex.camera.task;

import android.preference.PreferenceManager;

import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.utils.DeviceFeatures;

import org.json.JSONObject;

/**
 * The auxiliary jobs that the background scheduler runs with each setting scan, and the sale state
 * that the picture preview shows a badge for. The job fetches the server's sale switch (GET /sale)
 * into "pref_sale_enabled", which DeviceFeatures.isSaleEnabled reads too.
 */
public class AuxiliaryTaskManager {
    private static AuxiliaryTaskManager sInstance;

    public static synchronized AuxiliaryTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new AuxiliaryTaskManager();
        }
        return sInstance;
    }

    public void runTasks() {
        try {
            boolean sale = new JSONObject(StoreNetUtil.request("/sale", null)).optBoolean("sale");
            PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication()).edit()
                    .putBoolean("pref_sale_enabled", sale).commit();
        } catch (Exception e) {
            // no answer: the last known state stays
        }
    }

    public boolean isSaleEnabled() {
        return DeviceFeatures.isSaleEnabled();
    }
}
