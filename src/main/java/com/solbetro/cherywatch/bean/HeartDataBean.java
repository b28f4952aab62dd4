/*
 * Groups heart readings under a date string. The getter returns the stored list reference itself,
 * and the list stays null until setHeartBeat runs.
 */
package com.solbetro.cherywatch.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HeartDataBean implements Serializable {
    private String date;
    private ArrayList<HeartBeatBean> heartBeat;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<HeartBeatBean> getHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(ArrayList<HeartBeatBean> heartBeat) {
        this.heartBeat = heartBeat;
    }
}
