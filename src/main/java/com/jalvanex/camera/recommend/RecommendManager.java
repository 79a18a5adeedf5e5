package com.jalvanex.camera.recommend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The recommendation slots; their ad module ids are prefetched with the fixed ad slots.
 */
public class RecommendManager {
    private static RecommendManager sInstance;
    private final List<Integer> adModuleIds = new ArrayList<Integer>();

    public static synchronized RecommendManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecommendManager();
        }
        return sInstance;
    }

    public synchronized Collection<Integer> getAdModuleIds() {
        return new ArrayList<Integer>(adModuleIds);
    }

    /**
     * Called by the background scheduler on each run. The recommendation list comes from the
     * store's start(), which the build does not hold yet, so there is nothing to reload here.
     */
    public void refresh() {
    }
}
