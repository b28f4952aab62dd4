/*
 * Holds one step report as three ints that the getters return unchanged. Distance is kept raw: by
 * the field notes, a stored 518 shows as 259 metres only after a caller divides it by 2.
 */
package com.solbetro.cherywatch.bean;

import java.io.Serializable;

public class StepNumberBean implements Serializable {
    /*"distance": 518  需要除以2再显示，单位米，
    "stepNumber": 869   当前步数,
    "currentTime": 5     5小时内走路步数,*/
    private int distance;
    private int currentTime;
    private int stepNumber;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }
}
