/*
 * Carries one sleep record: a date, the start time, total, deep and shallow durations, a
 * five-minute detail string and an average heart rate. Each field sits behind a plain getter and
 * setter with no validation, so values are kept exactly as parsed or set.
 */
package com.solbetro.cherywatch.bean;

import java.io.Serializable;

public class SleepDataBean implements Serializable {
    /**
     * beginSleep	开始睡觉时间，String，HH:mm格式
     * <p>
     * totalSleep	总睡眠时长，数字，Short，单位分钟
     * <p>
     * deepSleep	深睡时长，数字，Short，单位分钟
     * <p>
     * shallowSleep	浅睡时长，数字，分钟
     * <p>
     * sleepDetail	5分钟睡眠状态，数字字符串，按照5分钟一个周期放置，接前一天晚上，共288个字符，顺序从前一天22:35分开始到当天22:30分结束。每个字符值为
     *  0：清醒、 1：深睡、 2：浅睡
     */
    private String date;
    /**
     * Kept as text in the HH:mm form the field notes give. Comparing or adding times means parsing
     * the string first.
     */
    private String beginSleep;
    /**
     * Total, deep and shallow are independent ints. Nothing here checks that deep plus shallow
     * equals total.
     */
    private int totalSleep;
    private int deepSleep;
    private int shallowSleep;
    /**
     * By the field notes, character i covers the five minutes starting at 22:35 of the previous
     * day plus 5×i minutes. Index 0 is therefore 22:35, and index 287 is 22:35 plus 1435 minutes,
     * which is 22:30. The 288 periods of 5 minutes add up to 1440 minutes, a full day. Neither the
     * length nor the characters are checked.
     */
    private String sleepDetail;
    private int avg_heart_rate;//平均心率

    public String getBeginSleep() {
        return beginSleep;
    }

    public void setBeginSleep(String beginSleep) {
        this.beginSleep = beginSleep;
    }

    public int getTotalSleep() {
        return totalSleep;
    }

    public void setTotalSleep(int totalSleep) {
        this.totalSleep = totalSleep;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getShallowSleep() {
        return shallowSleep;
    }

    public void setShallowSleep(int shallowSleep) {
        this.shallowSleep = shallowSleep;
    }

    public String getSleepDetail() {
        return sleepDetail;
    }

    public void setSleepDetail(String sleepDetail) {
        this.sleepDetail = sleepDetail;
    }

    public int getAvg_heart_rate() {
        return avg_heart_rate;
    }

    public void setAvg_heart_rate(int avg_heart_rate) {
        this.avg_heart_rate = avg_heart_rate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
