/*
 * Holds one sport session as plain fields with getters and setters. Nothing here derives one value
 * from another or checks that they agree, so whoever fills it must keep them consistent.
 */
package com.solbetro.cherywatch.bean;

/**
 * One phone-tracked sport session. Times are ms, useTime s, speed s/km, distance km, calorie kcal; sportTrack is the track JSON and sportPic the server path of the map picture.
 */
public class SportBean extends BaseBean {
    private int sportType;
    private double distance;
    private double targetDistance;
    private double calorie;
    private long startTime;
    private long endTime;
    /**
     * useTime is kept apart from startTime and endTime rather than computed from them. For
     * example, times 1,800,000 ms apart match a useTime of 1800 s, but nothing here enforces that.
     */
    private int useTime;
    /**
     * speed is stored, not computed: a 5 km session with a useTime of 1500 s would carry 300 s/km,
     * so a larger number means a slower pace.
     */
    private int speed;
    private String sportTrack;
    private String sportPic;

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTargetDistance() {
        return targetDistance;
    }

    public void setTargetDistance(double targetDistance) {
        this.targetDistance = targetDistance;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getSportTrack() {
        return sportTrack;
    }

    public void setSportTrack(String sportTrack) {
        this.sportTrack = sportTrack;
    }

    public String getSportPic() {
        return sportPic;
    }

    public void setSportPic(String sportPic) {
        this.sportPic = sportPic;
    }
}
