package com.jalvanex.camera.community.utils;

import com.jalvanex.camera.community.holder.VideoHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The download progress (0..100) of each post video by id, and the page views showing it.
 */
public class ProgressCache {
    private static final ProgressCache INSTANCE = new ProgressCache();
    private final Map<String, Integer> progress = new HashMap<String, Integer>();
    private final Map<String, VideoHolder> holders = new HashMap<String, VideoHolder>();

    public static ProgressCache getInstance() {
        return INSTANCE;
    }

    public synchronized int getProgress(String id) {
        Integer value = progress.get(id);
        return value == null ? 0 : value;
    }

    /** Records the progress and moves the bar of the page showing that video, if any. */
    public synchronized void setProgress(String id, int value) {
        progress.put(id, value);
        VideoHolder holder = holders.get(id);
        if (holder != null && holder.progressBar != null) {
            holder.progressBar.setProgress(value);
        }
    }

    public synchronized void put(String id, VideoHolder holder) {
        holders.put(id, holder);
    }

    public synchronized VideoHolder get(String id) {
        return holders.get(id);
    }

    public synchronized void clear() {
        holders.clear();
    }
}
