/*
 * Tracks the download of one post video. The post id and the local path are fixed when the record
 * is made, while the sizes and the status change as the download runs.
 */
package com.jalvanex.camera.community.model;

/**
 * The download of a post's video: where it goes, how far it is. Status 2 means finished.
 */
public class DownloadRecord {
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DONE = 2;

    private final String id;
    private final String localPath;
    /**
     * Both sizes stay 0 until they are set.
     */
    private long totalSize;
    private long downloadedSize;
    /**
     * Every record starts as downloading, and only a setStatus call marks it done.
     */
    private int status = STATUS_DOWNLOADING;

    public DownloadRecord(String id, String localPath) {
        this.id = id;
        this.localPath = localPath;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
