package com.solbetro.cherywatch.bean;

import java.io.Serializable;

/**
 * One heart reading; the boxed Integer allows null when no value was read.
 */
public class HeartRateBean implements Serializable{
    private Integer currentHeartRate;
    private long timestamp;

    public Integer getCurrentHeartRate() {
        return currentHeartRate;
    }

    public void setCurrentHeartRate(Integer currentHeartRate) {
        this.currentHeartRate = currentHeartRate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
