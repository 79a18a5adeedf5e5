package com.jalvanex.camera.community.manager;

import com.jalvanex.camera.community.model.DownloadRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the download records of post videos by post id.
 */
public class CommunityManager {
    private static final CommunityManager INSTANCE = new CommunityManager();
    private final Map<String, DownloadRecord> records = new HashMap<String, DownloadRecord>();

    public static CommunityManager getInstance() {
        return INSTANCE;
    }

    public synchronized DownloadRecord getRecord(String id) {
        return records.get(id);
    }

    public synchronized void putRecord(DownloadRecord record) {
        records.put(record.getId(), record);
    }

    /** Forgets the records of downloads that have not finished. */
    public synchronized void release() {
        records.values().removeIf(record -> record.getStatus() != DownloadRecord.STATUS_DONE);
    }
}
