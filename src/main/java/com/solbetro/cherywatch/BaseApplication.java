package com.solbetro.cherywatch;

import android.app.Application;
import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.solbetro.cherywatch.bean.CheryAlarmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The application. Besides the static access to itself it holds state that lives only in memory:
 * the GPS assistance file being sent to the watch and its send position, whether the watch needs a
 * new GPS file, the watch's last track, the alarms last sent to the type 1 watch, and whether the
 * last firmware update succeeded.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate. Before that getBaseApplication returns null and getAppContext throws a
     * NullPointerException.
     */
    private static BaseApplication mBaseApplication;

    /**
     * Nothing here is saved. In a new process every field starts as null, 0 or false, so a file
     * send in progress is lost.
     */
    private byte[] fileData;
    private int fileIndex;
    private boolean gpsStatus;
    /**
     * May be null or empty. MapActivity draws nothing then.
     */
    private ArrayList<LatLng> gpsList;
    private List<CheryAlarmBean> cheryBean;
    private boolean updateSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        mBaseApplication = this;
    }

    public static BaseApplication getBaseApplication() {
        return mBaseApplication;
    }

    public static Context getAppContext() {
        return mBaseApplication.getApplicationContext();
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public boolean isGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(boolean gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public ArrayList<LatLng> getGpsList() {
        return gpsList;
    }

    public void setGpsList(ArrayList<LatLng> gpsList) {
        this.gpsList = gpsList;
    }

    public List<CheryAlarmBean> getCheryBean() {
        return cheryBean;
    }

    public void setCheryBean(List<CheryAlarmBean> cheryBean) {
        this.cheryBean = cheryBean;
    }

    public boolean isUpdateSuccess() {
        return updateSuccess;
    }

    public void setUpdateSuccess(boolean updateSuccess) {
        this.updateSuccess = updateSuccess;
    }
}
