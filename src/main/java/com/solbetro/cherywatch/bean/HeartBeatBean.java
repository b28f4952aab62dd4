package com.solbetro.cherywatch.bean;

/**
 * One heart-rate reading: time in ms (rounded to the minute) and the rate.
 */
public class HeartBeatBean extends BaseBean {
    /**
     * Stored as given; any rounding to the minute happens before setTime.
     */
    private long time;
    private int rate;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
