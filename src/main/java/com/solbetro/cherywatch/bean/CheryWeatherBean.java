/*
 * Holds the weather forecast reply: the place and a list of forecast days. Values are filled from
 * outside and read through getters.
 */
package com.solbetro.cherywatch.bean;

import java.util.List;

/**
 * The weather forecast of a place (GET system/weather_forecast): the place and its days.
 */
public class CheryWeatherBean extends BaseBean {
    private String location;
    private String parent_city;
    /**
     * Each entry is one forecast day; the list may be null when the reply has no days.
     */
    private List<DailyForecastBean> daily_forecast;

    public String getLocation() {
        return location;
    }

    public String getParent_city() {
        return parent_city;
    }

    public List<DailyForecastBean> getDaily_forecast() {
        return daily_forecast;
    }

    /**
     * One forecast day; date is yyyy-MM-dd, temperatures are integer text.
     */
    public static class DailyForecastBean extends BaseBean {
        private String date;
        private String cond_code_d;
        private String cond_code_n;
        private String cond_txt_d;
        private String cond_txt_n;
        /**
         * The temperatures are kept as text, so callers convert them before using them as numbers.
         */
        private String tmp_max;
        private String tmp_min;

        public String getDate() {
            return date;
        }

        public String getCond_code_d() {
            return cond_code_d;
        }

        /**
         * The only setter in this file, so the day condition code is the one field callers can
         * replace after the reply is read.
         */
        public void setCond_code_d(String cond_code_d) {
            this.cond_code_d = cond_code_d;
        }

        public String getCond_code_n() {
            return cond_code_n;
        }

        public String getCond_txt_d() {
            return cond_txt_d;
        }

        public String getCond_txt_n() {
            return cond_txt_n;
        }

        public String getTmp_max() {
            return tmp_max;
        }

        public String getTmp_min() {
            return tmp_min;
        }
    }
}
