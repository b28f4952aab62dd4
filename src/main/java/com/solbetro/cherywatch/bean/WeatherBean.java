/*
 * Holds one forecast day as five text fields with getters and setters. The date and both condition
 * texts are stored as given and never parsed here.
 */
package com.solbetro.cherywatch.bean;

/**
 * One forecast day in the older weather format; temperatures are integer text.
 */
public class WeatherBean extends BaseBean {
    private String date;
    private String cond_txt_d;
    private String cond_txt_n;
    /**
     * Text, so comparing tmp_max with tmp_min needs Integer.parseInt first; compared as strings,
     * "9" sorts after "10".
     */
    private String tmp_max;
    private String tmp_min;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCond_txt_d() {
        return cond_txt_d;
    }

    public void setCond_txt_d(String cond_txt_d) {
        this.cond_txt_d = cond_txt_d;
    }

    public String getCond_txt_n() {
        return cond_txt_n;
    }

    public void setCond_txt_n(String cond_txt_n) {
        this.cond_txt_n = cond_txt_n;
    }

    public String getTmp_max() {
        return tmp_max;
    }

    public void setTmp_max(String tmp_max) {
        this.tmp_max = tmp_max;
    }

    public String getTmp_min() {
        return tmp_min;
    }

    public void setTmp_min(String tmp_min) {
        this.tmp_min = tmp_min;
    }
}
