package com.solbetro.cherywatch.bean;

/**
 * One sleep state record of the band: the state and its time stamp (or, once merged, its length).
 */
public class SleepTimeDataBean {
    private int status;
    /**
     * An int, unlike the long ms times elsewhere. There are no setters, so a merged record is a
     * new object.
     */
    private int timestamp;

    public SleepTimeDataBean(int status, int timestamp) {
        this.status = status;
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
