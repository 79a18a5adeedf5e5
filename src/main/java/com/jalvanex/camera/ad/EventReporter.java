package com.jalvanex.camera.ad;

import android.util.SparseArray;

/**
 * Frequency caps of the ad modules: a module is visible while fewer ads than its daily frequency
 * have been let through today (a frequency of 0 or less means no cap).
 */
public class EventReporter {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static EventReporter sInstance;
    private final SparseArray<int[]> modules = new SparseArray<int[]>();

    public static synchronized EventReporter getInstance() {
        if (sInstance == null) {
            sInstance = new EventReporter();
        }
        return sInstance;
    }

    /** Keeps the module's settings; the count of today's ads stays. */
    public synchronized void updateModuleFrequency(int moduleId, int adFrequency, int adFirst, int adSplit, int adCloseType) {
        int[] state = modules.get(moduleId);
        if (state == null) {
            state = new int[]{0, 0, today()};
            modules.put(moduleId, state);
        }
        state[0] = adFrequency;
    }

    /** Answers whether the module may show one more ad now, and counts it when it may. */
    public synchronized boolean isModuleVisible(int moduleId) {
        int[] state = modules.get(moduleId);
        if (state == null) {
            return true;
        }
        if (state[2] != today()) {
            state[1] = 0;
            state[2] = today();
        }
        if (state[0] > 0 && state[1] >= state[0]) {
            return false;
        }
        state[1]++;
        return true;
    }

    private static int today() {
        return (int) (System.currentTimeMillis() / DAY_MS);
    }
}
