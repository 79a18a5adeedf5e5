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
}
