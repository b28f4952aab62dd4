/*
 * Holds sport goals and switches, each behind a getter and setter. A new instance already carries
 * non-zero defaults: distanceSwitch 1, heartSwitch 0, a heart limit of 150, a distance target of
 * 5, a time target of 120 and a heat target of 1000. Only the heart limit setter reshapes its
 * input; the others store values as given.
 */
package com.solbetro.cherywatch.bean;

import java.io.Serializable;

public class SportTarget implements Serializable{


   /* int distanceSwitch: 每公里运动提醒开关
    int heartSwitch: 心率运动目标开关
    int sportMaxHeartRemind: 心率运动提醒项
    int targetHot: 热量目标 0代表不开启
    double targetDistance: 里程目标钱 0代表不开启
    int targetTime: 运动时长目标 0代表不开启*/


    private int heartSwitch =0;
    private int distanceSwitch =1;
    private int sportMaxHeartRemind =150;
    private double targetDistance =5;
    private int targetTime =120;
    private int targetHot = 1000;

    public int getHeartSwitch() {
        return heartSwitch;
    }

    public void setHeartSwitch(int heartSwitch) {
        this.heartSwitch = heartSwitch;
    }

    public int getDistanceSwitch() {
        return distanceSwitch;
    }

    public void setDistanceSwitch(int distanceSwitch) {
        this.distanceSwitch = distanceSwitch;
    }

    public int getSportMaxHeartRemind() {
        return sportMaxHeartRemind;
    }

    /**
     * Raises any value below 120 up to 120, so 100 is stored as 120 while 150 is kept as 150.
     * There is no upper limit. The default of 150 already meets this floor.
     */
    public void setSportMaxHeartRemind(int sportMaxHeartRemind) {
        this.sportMaxHeartRemind = sportMaxHeartRemind <120? 120:sportMaxHeartRemind;
    }

    public double getTargetDistance() {
        return targetDistance;
    }

    /**
     * Accepts 0, which the field notes treat as not turned on, and also accepts negatives. No
     * check is made here or in the time and heat setters.
     */
    public void setTargetDistance(double targetDistance) {
        this.targetDistance = targetDistance;
    }

    public int getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(int targetTime) {
        this.targetTime = targetTime;
    }

    public int getTargetHot() {
        return targetHot;
    }

    public void setTargetHot(int targetHot) {
        this.targetHot = targetHot;
    }
}
