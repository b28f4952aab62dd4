/*
 * Lazily created singleton over the private "cherywatch" SharedPreferences file, with typed
 * getValues and setValues overloads that are chosen by the type of the default or of the value.
 */
package com.solbetro.cherywatch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solbetro.cherywatch.BaseApplication;

/**
 * The app's key/value store over one SharedPreferences file.
 */
public class Preferences {

    private static Preferences mInstance;
    private SharedPreferences mSharedPreferences;

    private Preferences(Context context) {
        mSharedPreferences = context.getSharedPreferences("cherywatch", Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context, so the single instance can live for the whole process without
     * holding on to an activity.
     */
    public static synchronized Preferences getInstacne() {
        if (mInstance == null) {
            mInstance = new Preferences(BaseApplication.getAppContext());
        }
        return mInstance;
    }

    public String getValues(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException, for example a long
     * read of a key saved as a String.
     */
    public long getValues(String key, long defValue) {
        return mSharedPreferences.getLong(key, defValue);
    }

    public boolean getValues(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public void setValues(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // it already sees the new value.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void setValues(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public void setValues(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }
}
