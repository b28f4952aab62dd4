/*
 * Declares the app's store for persisted settings, user and health data, SDK handles and a
 * byte-array change broadcast; DataManager implements it, and callers get it through
 * DataManager.getInstance. Most values come as save/get or set/get pairs bound to one stored
 * entry, so what is saved is returned by the matching getter, also after a restart. Getters return
 * null when nothing is stored unless the implementation supplies a default, as it does for the
 * server URL, BLE model and sport target.
 */
package com.solbetro.cherywatch.manager;

import android.content.Context;

import com.solbetro.cherywatch.bean.AlarmClock;
import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.bean.HeartDataBean;
import com.solbetro.cherywatch.bean.SleepDataBean;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bean.WalknumBean;
import com.solbetro.cherywatch.bean.WeatherBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public interface IDataManager {

    void saveMyUserInfo(UserInfoBean data);

    void saveBindDevice(Device device);

    /**
     * Registering the same listener again has no effect.
     */
    void addDataChangeListener(IDataChangeListener listener);

    void removeDataChangeListener(IDataChangeListener listener);

    /**
     * Passes the bytes to every registered IDataChangeListener on the calling thread.
     */
    void notifyData(byte[] data);

    /**
     * Resets more than the user info: also the bound device, cached health data, sport target,
     * report markers and all listeners.
     */
    void clearMyUserInfo();

    Tencent getTencent();

    /**
     * Only the context given on the first call is used to create the API.
     */
    IWXAPI getWeChatApi(Context context);

    UserInfoBean getMyUserInfo();

    Device getBindDevice();

    String getServerUrl();

    String getDfuVModelVersion();

    String getDfuMModelVersion();

    String getDfuVUrl();

    String getDfuMUrl();

    void setBleModel(String model);

    String getBleModel();

    void setDfuMVersion(String version);

    void setDfuVVersion(String version);

    void setDfuVUrl(String url);

    void setDfuMUrl(String url);

    void setServerUrl(String url);

    ArrayList<AlarmClock> getAlarmClocks();

    void setAlarmClocks(ArrayList<AlarmClock> clocks);

    ArrayList<WeatherBean> getWeathers();

    void setWeathers(ArrayList<WeatherBean> weathers);

    ArrayList<CheryWeatherBean.DailyForecastBean> getCheryWeathers();

    void setCheryWeathers(List<CheryWeatherBean.DailyForecastBean> dfs);

    CurrentWeatherBean getCurrentWeather();

    void setCurrentWeather(CurrentWeatherBean cwb);

    void saveSportTarget(SportTarget target);

    /**
     * The implementation never returns null here.
     */
    SportTarget getSportTarget();

    void saveContacts(HashMap<String, String> cons);

    HashMap<String, String> getContacts();

    void saveWalkStatics(ArrayList<WalknumBean> walks);

    ArrayList<WalknumBean> getWalkStatics();

    void saveSleepDatas(ArrayList<SleepDataBean> datas);

    ArrayList<SleepDataBean> getSleepDatas();

    void saveHeartDatas(ArrayList<HeartDataBean> datas);

    ArrayList<HeartDataBean> getHeartDatas();

    void saveDeviceName(HashMap<String, String> names);

    HashMap<String, String> getDeviceNames();

    void saveWalknums(TreeMap<String, WalknumBean> walks);

    TreeMap<String, WalknumBean> getWalknums();

    void saveLocalSleepData(TreeMap<String, SleepDataBean> sleeps);

    TreeMap<String, SleepDataBean> getLocalSleepData();

    void saveLocalHearts(TreeMap<Long, HeartBeatBean> heartMap);

    TreeMap<Long, HeartBeatBean> getLocalHearts();

    void saveSports(ArrayList<SportBean> sports);

    ArrayList<SportBean> getSports();

    void setObject(Object obj);

    Object getObject();

    /**
     * Exposes the registered listeners directly; null until the first listener is added.
     */
    ArrayList<IDataChangeListener> getDataChangeListener();
}
