/*
 * Keeps the app's persisted state in one process-wide object: each value is serialised with Gson
 * to a JSON string and stored in Preferences under a fixed key, then parsed back from that string
 * on read. Writing null stores an empty string, which the getters treat as absent and turn into
 * null or a default. The current user is also cached in memory, the Tencent and WeChat SDK objects
 * are created lazily once, and a listener list passes on raw byte arrays sent through notifyData.
 * clearMyUserInfo resets the user-bound keys together with the listeners.
 */
package com.solbetro.cherywatch.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbetro.cherywatch.BaseApplication;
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
import com.solbetro.cherywatch.utils.Preferences;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class DataManager implements IDataManager{
    /**
     * Singleton instance, created on the first getInstance call.
     */
    private static DataManager mDataManager;
    private static final String TAG = "DataManager";
    private static final String MY_USER_INFO = "my_user_info";

    private Tencent mTencent;
    private UserInfoBean mMyUserInfo;
    private Object mObject;
    private IWXAPI mWeChatApi;
    /**
     * Created on the first add and null until then, which removeDataChangeListener, notifyData and
     * clearMyUserInfo all check for.
     */
    private ArrayList<IDataChangeListener> mListeners;

    /**
     * Double-checked creation locked on the TAG constant, which getTencent and getWeChatApi also
     * lock on, so the first creations of all three are serialised against one another.
     */
    public static IDataManager getInstance() {
        if (mDataManager == null) {
            synchronized (TAG) {
                if (mDataManager == null) {
                    mDataManager = new DataManager();
                }
            }
        }
        return mDataManager;
    }

    private DataManager() {

    }

    @Override
    public Tencent getTencent() {
        if (mTencent == null) {
            synchronized (TAG) {
                if (mTencent == null) {
                    // Created with the application context rather than a caller's context, so it
                    // holds no activity.
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", BaseApplication.getAppContext());
                }
            }
        }
        return mTencent;
    }

    @Override
    public synchronized void saveMyUserInfo(UserInfoBean data) {
        // Preferences are written before the cache is updated; null stores an empty string, so a
        // later load through getMyUserInfo finds nothing and returns null.
        Preferences.getInstacne().setValues(MY_USER_INFO, data == null ? "" : new Gson().toJson(data));
        this.mMyUserInfo = data;
    }

    @Override
    public UserInfoBean getMyUserInfo() {
        // Returns the cached user when present; otherwise it parses the stored JSON and caches the
        // result. When nothing is stored it caches null, so every later call reads preferences
        // again.
        if (mMyUserInfo != null) {
            return mMyUserInfo;
        }
        UserInfoBean user = null;
        String json = Preferences.getInstacne().getValues(MY_USER_INFO, "");
        if (!TextUtils.isEmpty(json)) {
            user = new Gson().fromJson(json, UserInfoBean.class);
        }
        mMyUserInfo = user;
        return user;
    }

    @Override
    public void saveBindDevice(Device device) {
        // Not cached in memory: each getBindDevice call parses a fresh Device from the stored
        // JSON.
        Preferences.getInstacne().setValues("bind_device", device == null ? "" : new Gson().toJson(device));
    }

    @Override
    public Device getBindDevice() {
        String bindDevice = Preferences.getInstacne().getValues("bind_device", "");
        if (!TextUtils.isEmpty(bindDevice)) {
            return new Gson().fromJson(bindDevice, Device.class);
        }
        return null;
    }

    @Override
    public IWXAPI getWeChatApi(Context context) {
        // Only the context passed on the first call is used; later calls return the same instance
        // and ignore their argument, and registerApp runs only once, right after creation.
        if (mWeChatApi == null) {
            synchronized (TAG) {
                if (mWeChatApi == null) {
                    mWeChatApi = WXAPIFactory.createWXAPI(context, null);
                    mWeChatApi.registerApp("YOUR_WECHAT_APP_ID");
                }
            }
        }
        return mWeChatApi;
    }

    @Override
    public String getServerUrl() {
        String url = Preferences.getInstacne().getValues("server_url", "");
        // An empty stored value falls back to the built-in default URL, so setServerUrl(null)
        // brings the default back.
        if (TextUtils.isEmpty(url)) {
            url = "https://api.watch.example/";
        }
        return url;
    }

    @Override
    public String getDfuVModelVersion() {
        // The four DFU getters return an empty string when nothing has been stored.
        return Preferences.getInstacne().getValues("dfu_v_version", "");
    }

    @Override
    public String getDfuMModelVersion() {
        return Preferences.getInstacne().getValues("dfu_m_version", "");
    }

    @Override
    public String getDfuVUrl() {
        return Preferences.getInstacne().getValues("dfu_v_url", "");
    }

    @Override
    public String getDfuMUrl() {
        return Preferences.getInstacne().getValues("dfu_m_url", "");
    }

    @Override
    public void setBleModel(String model) {
        Preferences.getInstacne().setValues("dfu_model", model == null ? "" : model);
    }

    @Override
    public String getBleModel() {
        // Falls back to dfu when no model has been stored.
        return Preferences.getInstacne().getValues("dfu_model", "dfu");
    }

    @Override
    public void setDfuMVersion(String version) {
        Preferences.getInstacne().setValues("dfu_m_version", version == null ? "" : version);
    }

    @Override
    public void setDfuVVersion(String version) {
        Preferences.getInstacne().setValues("dfu_v_version", version == null ? "" : version);
    }

    @Override
    public void setDfuVUrl(String url) {
        Preferences.getInstacne().setValues("dfu_v_url", url == null ? "" : url);
    }

    @Override
    public void setDfuMUrl(String url) {
        Preferences.getInstacne().setValues("dfu_m_url", url == null ? "" : url);
    }

    @Override
    public void setServerUrl(String url) {
        Preferences.getInstacne().setValues("server_url", url == null ? "" : url);
    }

    @Override
    public ArrayList<AlarmClock> getAlarmClocks() {
        String ac = Preferences.getInstacne().getValues("alarm_clocks", "");
        if (TextUtils.isEmpty(ac)) return null;
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds AlarmClock objects rather than generic maps; nothing stored gives null, not an
        // empty list.
        return new Gson().fromJson(ac, new TypeToken<ArrayList<AlarmClock>>(){}.getType());
    }

    @Override
    public void setAlarmClocks(ArrayList<AlarmClock> clocks) {
        Preferences.getInstacne().setValues("alarm_clocks", clocks == null ? "" : new Gson().toJson(clocks));
    }

    @Override
    public ArrayList<WeatherBean> getWeathers() {
        return null;
    }

    @Override
    public void setWeathers(ArrayList<WeatherBean> weathers) {

    }

    @Override
    public ArrayList<CheryWeatherBean.DailyForecastBean> getCheryWeathers() {
        String dfArray = Preferences.getInstacne().getValues("weathers", "");
        if (TextUtils.isEmpty(dfArray)) return null;
        return new Gson().fromJson(dfArray, new TypeToken<ArrayList<CheryWeatherBean.DailyForecastBean>>(){}.getType());
    }

    @Override
    public void setCheryWeathers(List<CheryWeatherBean.DailyForecastBean> dfs) {
        // Accepts any List, but getCheryWeathers always reads it back as an ArrayList.
        Preferences.getInstacne().setValues("weathers", dfs == null ? "" : new Gson().toJson(dfs));
    }

    @Override
    public CurrentWeatherBean getCurrentWeather() {
        String cw = Preferences.getInstacne().getValues("current_weather", "");
        if (TextUtils.isEmpty(cw)) return null;
        return new Gson().fromJson(cw, CurrentWeatherBean.class);
    }

    @Override
    public void setCurrentWeather(CurrentWeatherBean cwb) {
        Preferences.getInstacne().setValues("current_weather", cwb == null ? "" : new Gson().toJson(cwb));
    }

    @Override
    public void saveSportTarget(SportTarget target) {
        Preferences.getInstacne().setValues("sport_target", target == null ? "" : new Gson().toJson(target));
    }

    @Override
    public SportTarget getSportTarget() {
        String target = Preferences.getInstacne().getValues("sport_target", "");
        if (!TextUtils.isEmpty(target)) {
            return new Gson().fromJson(target, SportTarget.class);
        }
        // Unlike the other getters, missing data gives a new default SportTarget instead of null,
        // so callers need no null check.
        return new SportTarget();
    }

    @Override
    public void saveContacts(HashMap<String, String> cons) {
        Preferences.getInstacne().setValues("contacts", cons == null ? "" : new Gson().toJson(cons));
    }

    @Override
    public HashMap<String, String> getContacts() {
        HashMap<String, String> map = null;
        String cons = Preferences.getInstacne().getValues("contacts", "");
        if (!TextUtils.isEmpty(cons)) {
            // Null is returned only when nothing is stored; a saved empty map is written as an
            // empty JSON object and comes back as an empty map.
            map = new Gson().fromJson(cons, new TypeToken<HashMap<String, String>>(){}.getType());
        }
        return map;
    }

    @Override
    public void saveWalkStatics(ArrayList<WalknumBean> walks) {
        Preferences.getInstacne().setValues("walk_statics", walks == null ? "" : new Gson().toJson(walks));
    }

    @Override
    public ArrayList<WalknumBean> getWalkStatics() {
        ArrayList<WalknumBean> nums = null;
        String walks = Preferences.getInstacne().getValues("walk_statics", "");
        if (!TextUtils.isEmpty(walks)) {
            nums = new Gson().fromJson(walks, new TypeToken<ArrayList<WalknumBean>>() {}.getType());
        }
        return nums;
    }

    @Override
    public void saveSleepDatas(ArrayList<SleepDataBean> datas) {
        Preferences.getInstacne().setValues("sleep_statics", datas == null ? "" : new Gson().toJson(datas));
    }

    @Override
    public ArrayList<SleepDataBean> getSleepDatas() {
        ArrayList<SleepDataBean> sleeps = null;
        String json = Preferences.getInstacne().getValues("sleep_statics", "");
        if (!TextUtils.isEmpty(json)) {
            sleeps = new Gson().fromJson(json, new TypeToken<ArrayList<SleepDataBean>>() {}.getType());
        }
        return sleeps;
    }

    @Override
    public void saveHeartDatas(ArrayList<HeartDataBean> datas) {
        Preferences.getInstacne().setValues("heart_statics", datas == null ? "" : new Gson().toJson(datas));
    }

    @Override
    public ArrayList<HeartDataBean> getHeartDatas() {
        ArrayList<HeartDataBean> heartDatas = null;
        String json = Preferences.getInstacne().getValues("heart_statics", "");
        if (!TextUtils.isEmpty(json)) {
            heartDatas = new Gson().fromJson(json, new TypeToken<ArrayList<HeartDataBean>>() {}.getType());
        }
        return heartDatas;
    }

    @Override
    public void saveDeviceName(HashMap<String, String> names) {
        Preferences.getInstacne().setValues("device_names", names == null ? "" : new Gson().toJson(names));
    }

    @Override
    public HashMap<String, String> getDeviceNames() {
        HashMap<String, String> names = null;
        String n = Preferences.getInstacne().getValues("device_names", "");
        if (!TextUtils.isEmpty(n)) {
            names = new Gson().fromJson(n, new TypeToken<HashMap<String, String>>(){}.getType());
        }
        return names;
    }

    @Override
    public void saveWalknums(TreeMap<String, WalknumBean> walknums) {
        // The TreeMap TypeToken makes Gson rebuild a TreeMap, so entries come back sorted by key.
        Preferences.getInstacne().setValues("walk_nums", walknums == null ? "" : new Gson().toJson(walknums));
    }

    @Override
    public TreeMap<String, WalknumBean> getWalknums() {
        TreeMap<String, WalknumBean> nums = null;
        String json = Preferences.getInstacne().getValues("walk_nums", "");
        if (!TextUtils.isEmpty(json)) {
            nums = new Gson().fromJson(json, new TypeToken<TreeMap<String, WalknumBean>>(){}.getType());
        }
        return nums;
    }

    @Override
    public void saveLocalSleepData(TreeMap<String, SleepDataBean> sleeps) {
        Preferences.getInstacne().setValues("local_sleep", sleeps == null ? "" : new Gson().toJson(sleeps));
    }

    @Override
    public TreeMap<String, SleepDataBean> getLocalSleepData() {
        TreeMap<String, SleepDataBean> sleeps = null;
        String json = Preferences.getInstacne().getValues("local_sleep", "");
        if (!TextUtils.isEmpty(json)) {
            sleeps = new Gson().fromJson(json, new TypeToken<TreeMap<String, SleepDataBean>>(){}.getType());
        }
        return sleeps;
    }

    @Override
    public void saveLocalHearts(TreeMap<Long, HeartBeatBean> hearts) {
        // Gson writes the Long keys as JSON strings; the Long key type in the TypeToken turns them
        // back into numbers on load.
        Preferences.getInstacne().setValues("local_hearts", hearts == null ? "" : new Gson().toJson(hearts));
    }

    @Override
    public TreeMap<Long, HeartBeatBean> getLocalHearts() {
        TreeMap<Long, HeartBeatBean> hearts = null;
        String json = Preferences.getInstacne().getValues("local_hearts", "");
        if (!TextUtils.isEmpty(json)) {
            hearts = new Gson().fromJson(json, new TypeToken<TreeMap<Long, HeartBeatBean>>(){}.getType());
        }
        return hearts;
    }

    @Override
    public void saveSports(ArrayList<SportBean> sports) {
        Preferences.getInstacne().setValues("sports_detail", sports == null ? "" : new Gson().toJson(sports));
    }

    @Override
    public ArrayList<SportBean> getSports() {
        ArrayList<SportBean> sports = null;
        String data = Preferences.getInstacne().getValues("sports_detail", "");
        if (!TextUtils.isEmpty(data)) {
            // Parsing is guarded only here: malformed stored JSON yields null instead of an
            // exception.
            try {
                sports = new Gson().fromJson(data, new TypeToken<ArrayList<SportBean>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        return sports;
    }

    @Override
    public void addDataChangeListener(IDataChangeListener listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        // Adding the same listener twice is ignored, so each listener gets each notifyData call
        // once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeDataChangeListener(IDataChangeListener listener) {
        if (mListeners != null) {
            // Does nothing before any listener has been added.
            mListeners.remove(listener);
        }
    }

    @Override
    public void notifyData(byte[] data) {
        if (mListeners != null) {
            // Listeners are called on the caller's thread, one after another, in the order they
            // were added.
            for (IDataChangeListener listener : mListeners) {
                listener.onDataChange(data);
            }
        }
    }

    @Override
    public void clearMyUserInfo() {
        if (mListeners != null) {
            // Every listener is dropped, so anything that still wants device data must register
            // again.
            mListeners.clear();
        }
        // The cache is cleared along with the stored JSON below, so getMyUserInfo then reads the
        // empty value and returns null.
        mMyUserInfo = null;

        Preferences.getInstacne().setValues("bind_device", "");
        Preferences.getInstacne().setValues(MY_USER_INFO, "");

        // Each saver writes an empty string for null, so the matching getters return null
        // afterwards, except getSportTarget, which returns a new default.
        saveWalknums(null);
        saveLocalSleepData(null);
        saveLocalHearts(null);
        saveSleepDatas(null);
        saveHeartDatas(null);
        saveWalkStatics(null);
        saveSports(null);
        saveSportTarget(null);

        // Report markers are reset to empty and zero. Contacts, device names, alarms, weather,
        // server URL and DFU settings are not touched.
        Preferences.getInstacne().setValues("last_walk_report_date", "");
        Preferences.getInstacne().setValues("last_heart_report_time", 0L);
        Preferences.getInstacne().setValues("last_sleep_report_date", "");
    }

    @Override
    public ArrayList<IDataChangeListener> getDataChangeListener() {
        // Returns the live list, not a copy, or null if no listener was ever added.
        return mListeners;
    }

    @Override
    public void setObject(Object object) {
        // Holds any object passed between callers; nothing in this class reads it or checks its
        // type.
        this.mObject = object;
    }

    @Override
    public Object getObject() {
        return this.mObject;
    }
}
