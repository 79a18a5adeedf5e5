package com.jalvanex.camera.task;

/**
 * The auxiliary jobs that the background scheduler runs with each setting scan, and the sale state
 * that the picture preview shows a badge for. The build holds no auxiliary job and no source of a
 * sale yet: runTasks has nothing to run and no sale is on.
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
    }

    public boolean isSaleEnabled() {
        return false;
    }
}
