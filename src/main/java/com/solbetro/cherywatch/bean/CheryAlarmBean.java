/*
 * Holds one alarm's settings as five plain int fields. The constructor fills them and the setters
 * change them later. No field has a default or a range check, so hour, minute and the isOpen flag
 * keep whatever ints callers pass in. It implements Serializable directly rather than extending
 * BaseBean.
 */
package com.solbetro.cherywatch.bean;

import java.io.Serializable;

public class CheryAlarmBean implements Serializable{
    private int alarmId;
    private int isOpen;
    private int remindTime;
    private int hour;
    private int minute;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * This is the only constructor, and there is no no-argument form. Every instance therefore
     * starts with all five values chosen by the caller, and none of them falls back to zero by
     * default.
     */
    public CheryAlarmBean(int alarmId, int isOpen, int remindTime, int hour, int minute) {
        this.alarmId = alarmId;
        this.isOpen = isOpen;
        this.remindTime = remindTime;
        this.hour = hour;
        this.minute = minute;
    }
}
