package com.solbetro.cherywatch.dfu.download;

/**
 * The state of one download, posted on the default EventBus.
 */
public class DownloadInfo {

    /**
     * Subscribers compare these by value; the status is always one of these three.
     */
    public static final String DOWNLOAD = "download";
    public static final String DOWNLOAD_OVER = "over";
    public static final String DOWNLOAD_ERROR = "error";

    // The String instance passed to DownloadManager.download; subscribers compare it with ==.
    private String url;
    /**
     * One of DOWNLOAD, DOWNLOAD_OVER or DOWNLOAD_ERROR.
     */
    private String downloadStatus;
    /**
     * Bytes written so far; 0 in the error posted when the request itself fails.
     */
    private long progress;
    private long total;

    public DownloadInfo(String url, String downloadStatus, long progress, long total) {
        this.url = url;
        this.downloadStatus = downloadStatus;
        this.progress = progress;
        this.total = total;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * The file's length, or 0 when the server does not give it.
     */
    public long getTotal() {
        return total;
    }
}
