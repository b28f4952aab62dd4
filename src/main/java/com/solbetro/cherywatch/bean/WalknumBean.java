package com.solbetro.cherywatch.bean;

/**
 * One day's steps as reported to and read from the server; date is yyyy-MM-dd, distance in km, activeTime in minutes.
 */
public class WalknumBean extends BaseBean {
    /**
     * Fixed-width yyyy-MM-dd text, so comparing two dates as strings gives their day order.
     */
    private String date;
    private int walkNum;
    /**
     * Minutes, unlike the seconds in SportBean.useTime; 90 here means one and a half hours.
     */
    private int activeTime;
    private double distance;
    private double calorie;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getWalkNum() {
        return walkNum;
    }

    public void setWalkNum(int walkNum) {
        this.walkNum = walkNum;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }
}
