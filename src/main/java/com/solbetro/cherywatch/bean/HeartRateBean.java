package com.solbetro.cherywatch.bean;

import java.io.Serializable;

/**
 * One heart reading; the boxed Byte allows null when no value was read.
 */
public class HeartRateBean implements Serializable{
    /**
     * A byte tops out at 127, so larger raw readings would overflow unless read as unsigned.
     */
    private Byte currentHeartRate;
    private long timestamp;

    public Byte getCurrentHeartRate() {
        return currentHeartRate;
    }

    public void setCurrentHeartRate(Byte currentHeartRate) {
        this.currentHeartRate = currentHeartRate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
