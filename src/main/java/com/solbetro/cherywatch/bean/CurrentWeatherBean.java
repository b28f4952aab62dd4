/*
 * Holds one current-weather reply as seven text fields, each read and written only through its own
 * getter and setter. Every value, the numeric ones included, is kept as a String and is never
 * parsed here, so a caller doing arithmetic must convert it first, and a field never set stays
 * null.
 */
package com.solbetro.cherywatch.bean;

/**
 * The current weather (GET system/weather_now).
 */
public class CurrentWeatherBean extends BaseBean {
    private String cond_code;
    private String cond_txt;
    private String tmp;
    private String fl;
    private String hum;
    private String wind_dir;
    private String wind_sc;

    public String getCond_code() {
        return cond_code;
    }

    public void setCond_code(String cond_code) {
        this.cond_code = cond_code;
    }

    public String getCond_txt() {
        return cond_txt;
    }

    public void setCond_txt(String cond_txt) {
        this.cond_txt = cond_txt;
    }

    public String getTmp() {
        return tmp;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    public String getFl() {
        return fl;
    }

    public void setFl(String fl) {
        this.fl = fl;
    }

    public String getHum() {
        return hum;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public String getWind_dir() {
        return wind_dir;
    }

    public void setWind_dir(String wind_dir) {
        this.wind_dir = wind_dir;
    }

    public String getWind_sc() {
        return wind_sc;
    }

    public void setWind_sc(String wind_sc) {
        this.wind_sc = wind_sc;
    }
}
