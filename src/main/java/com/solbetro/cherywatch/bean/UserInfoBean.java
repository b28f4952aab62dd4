/*
 * Holds the signed-in user's profile, body data, targets, unit choices and device list as plain
 * fields with getters and setters. Values are stored exactly as set: nothing here derives age from
 * birthday, checks ranges or converts units. Fields never set keep the Java defaults, null for
 * text and the list and zero for numbers.
 */
package com.solbetro.cherywatch.bean;

import java.util.ArrayList;

/**
 * The signed-in user as the server returns it at login and stores it in Preferences "my_user_info".
 */
public class UserInfoBean extends BaseBean {
    private String access_token;
    private String nickname;
    private String phone_number;
    private String icon_url;
    private String gender;
    private String birthday;
    private String job;
    /**
     * Height and weight are whole numbers. weightUnit and distanceUnit are only stored beside
     * them, and no conversion happens in this class.
     */
    private int height;
    private int weight;
    private int age;
    private int sportsTarget;
    private int weightTarget;
    /**
     * The only fractional target: sleepTarget is a double, while sportsTarget and weightTarget are
     * ints.
     */
    private double sleepTarget;
    private int distanceUnit;
    private int weightUnit;
    /**
     * Held as an int rather than a boolean, and no range is checked here.
     */
    private int isSyncOpen;
    private ArrayList<Device> devices;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSportsTarget() {
        return sportsTarget;
    }

    public void setSportsTarget(int sportsTarget) {
        this.sportsTarget = sportsTarget;
    }

    public int getWeightTarget() {
        return weightTarget;
    }

    public void setWeightTarget(int weightTarget) {
        this.weightTarget = weightTarget;
    }

    public double getSleepTarget() {
        return sleepTarget;
    }

    public void setSleepTarget(double sleepTarget) {
        this.sleepTarget = sleepTarget;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(int distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getIsSyncOpen() {
        return isSyncOpen;
    }

    public void setIsSyncOpen(int isSyncOpen) {
        this.isSyncOpen = isSyncOpen;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing devices through it changes
     * this bean. It is null until setDevices has been called.
     */
    public ArrayList<Device> getDevices() {
        return devices;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here too.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }
}
