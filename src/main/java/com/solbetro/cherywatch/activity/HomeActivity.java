/*
 * Main screen of the watch app: it hosts three tab fragments behind a bottom bar, binds the BLE
 * service, keeps the bound watch connected, and pushes synced data, weather and a downloaded GPS
 * assistance file toward the watch. Control starts in onCreate, which binds BluetoothLeService;
 * mServiceConnection then connects to the bound device and starts a scan. The GATT broadcast
 * receiver reacts to the results: on services discovered it runs syncData, and on a disconnect it
 * hands off to ConnectThread. Incoming bytes travel through DataManager back into onDataChange,
 * which passes them to the shared ParseBlueToothData. State is shared through Preferences keys
 * such as lastSyncTime, currentMac and currentCity, and through the mIsSync and mScanning flags.
 */
package com.solbetro.cherywatch.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pgyersdk.update.DownloadFileListener;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.pgyersdk.update.javabean.AppBean;
import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bean.VersionResponseBean;
import com.solbetro.cherywatch.bluetooth.BluetoothLeService;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.bluetooth.MessageService;
import com.solbetro.cherywatch.bluetooth.ParseBlueToothData;
import com.solbetro.cherywatch.dfu.download.Constant;
import com.solbetro.cherywatch.dfu.download.DownloadInfo;
import com.solbetro.cherywatch.dfu.download.DownloadManager;
import com.solbetro.cherywatch.fragment.BaseFragment;
import com.solbetro.cherywatch.fragment.HomePageFragment;
import com.solbetro.cherywatch.fragment.MeFragment;
import com.solbetro.cherywatch.fragment.SportsFragment;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.manager.IDataChangeListener;
import com.solbetro.cherywatch.utils.CheryConstant;
import com.solbetro.cherywatch.utils.NetUtil;
import com.solbetro.cherywatch.utils.PermissionUtils;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.ReadFromFile;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.RightDrawLayoutView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements IDataChangeListener {
    /**
     * Request code for the system enable-Bluetooth prompt, which both onResume and the service
     * connection can launch.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Created when the activity is constructed, so it runs on the main looper. onDestroy resets
     * reConnect and removes reconnectRunnable from it.
     */
    private Handler bleHandler = new Handler();
    /**
     * Handed to the parser on every onDataChange. onDestroy clears all of its pending work.
     */
    private Handler ringHandler = new Handler();
    /**
     * Posts getFileRun 200 ms after the GPS file download reports "over". onDestroy removes that
     * runnable.
     */
    private Handler getFileHandler = new Handler();
    /**
     * Attempt counter for reconnectRunnable. It climbs from 0 to 72 across the three back-off
     * phases and goes back to 0 when the device connects or the schedule runs out.
     */
    private int reConnect = 0;
    private static final String TAG = "HomeActivity";
    /**
     * Fragment currently shown. switchFragment hides it before it shows or adds the next one, and
     * onResume shows it again.
     */
    private BaseFragment mCurrentFragment;
    /**
     * Index 0 is sports, 1 is the home page and 2 is me. The bottom bar child index and
     * getDrawableByPos use the same order, and several places cast index 1 to HomePageFragment.
     */
    private ArrayList<BaseFragment> mBaseFragment;
    /**
     * Limits the enable-Bluetooth prompt from onResume to one request per visible period. onStop
     * clears it, so the next return to the foreground can ask again.
     */
    private boolean mIsHadAskOpenBlueTooth;
    /**
     * Carries the 18 s and 19 s sync timers and every setReConnectTime chain. onDestroy drops all
     * of them at once.
     */
    private Handler mHandler;

    /**
     * Creates the parser lazily on first use, so every caller shares one instance and the sport
     * time it accumulates.
     */
    public ParseBlueToothData getParseData() {
        if (mParseData == null)
            mParseData = new ParseBlueToothData();
        return mParseData;
    }

    private ParseBlueToothData mParseData;
    private Context mContext;
    private Dialog appUpdateDialog;
    /**
     * True while a sync is running. It blocks overlapping syncData calls until the 18 s timer
     * clears it; services discovered also clears it, so a fresh connection can sync again.
     */
    private boolean mIsSync;
    /**
     * Set one second after onResume and cleared in onPause. The drawer's back-key handler acts
     * only while it is true.
     */
    private boolean mIsInHomeActivity;

    /**
     * Built once when the activity is constructed: the "ublox_url" preference (or the default
     * base) followed by the query, so a later preference change only applies to a new instance.
     * update() also uses this string to pick out its own download events.
     */
    private String fileUrlPath = Preferences.getInstacne().getValues("ublox_url", "https://offline-live1.services.u-blox" +
            ".com/") + "GetOfflineData.ashx?token=YOUR_UBLOX_TOKEN;gnss=gps,glo;alm=gps,glo;period=1;resolution=1";



    /**
     * The order of calls matters here. EventBus is registered before downLoadFile so update() can
     * receive the download events. initFragments must precede initViews, which indexes the list.
     * GPS_FILE_PATH is set before downLoadFile reads it, and ConnectThread starts last because the
     * receiver registered above may already call into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        mContext = this;
        mHandler = new Handler();
        initFragments();
        initViews();

        Intent gattServiceIntent = new Intent(HomeActivity.this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        DataManager.getInstance().addDataChangeListener(this);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mIsInHomeActivity) {
                    final DrawerLayout dl = findViewById(R.id.drawer_layout);
                    if (dl.isDrawerOpen(Gravity.RIGHT)) {
                        dl.closeDrawer(Gravity.RIGHT);
                        return true;
                    }
                }
                return false;
            }
        });
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // Contacts are saved only when the permission was already granted; nothing here asks for
        // it.
        if (PermissionUtils.isGrantPermission(this, Manifest.permission.READ_CONTACTS))
            Utils.saveContacts(this);
        getServiceVersion();
        updateApp();
        Constant.GPS_FILE_PATH = getFilePath(this, "/ublox");
        downLoadFile(fileUrlPath);
        connectThread = new ConnectThread();
        connectThread.start();

    }


    /**
     * Registers a forced update check with the update manager. When a newer build exists,
     * showDialog offers it; a failed check and a failed download are only logged, and the success
     * and progress callbacks do nothing.
     */
    public void updateApp() {
        new PgyUpdateManager.Builder()
                .setForced(true)                //设置是否强制提示更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(false)     // 检查更新前是否删除本地历史 Apk
                .setUpdateManagerListener(new UpdateManagerListener() {
                    @Override
                    public void onNoUpdateAvailable() {
                        Log.d("pgyer", "there is no new version");
                    }

                    @Override
                    public void onUpdateAvailable(final AppBean appBean) {
                        Log.d("pgyer", "there is new version can update" +
                                "new versionCode is " + appBean.getVersionCode());
                        // Uses mContext, which onCreate sets before it calls updateApp.
                        showDialog(HomeActivity.this.mContext, appBean);
                    }

                    @Override
                    public void checkUpdateFailed(Exception e) {
                        Log.e("pgyer", "check update failed ", e);
                    }
                })
                .setDownloadFileListener(new DownloadFileListener() {

                    @Override
                    public void downloadFailed() {
                        //下载失败
                        Log.e("pgyer", "download apk failed");
                    }

                    @Override
                    public void downloadSuccessful(File file) {
                    }


                    @Override
                    public void onProgressUpdate(Integer... integers) {
                    }
                })
                .register();
    }

    /**
     * Builds a full-window update dialog. Confirm opens the build's download URL through an
     * ACTION_VIEW intent and finishes Home; cancel only dismisses. The dialog is kept in
     * appUpdateDialog so both click handlers can dismiss it.
     */
    private void showDialog(Context context, final AppBean appBean) {
        appUpdateDialog = new Dialog(context, R.style.TemperatureDialog);
        View dialogContent = View.inflate(context, R.layout.dialog_app_update, null);
        TextView tvConfirm = dialogContent.findViewById(R.id.confirm);
        TextView tvCancel = dialogContent.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(appBean.getDownloadURL());
                intent.setData(content_url);
                startActivity(intent);
                finish();
            }
        });
        appUpdateDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        appUpdateDialog.setContentView(dialogContent);
        setTemperatureLayoutParams(context, appUpdateDialog);
        appUpdateDialog.show();
    }

    /**
     * Stretches the dialog window to match the parent in both directions. Both the update dialog
     * and the file dialog use it after setContentView.
     */
    private static void setTemperatureLayoutParams(Context context, Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The order of these adds fixes the tab positions used by the bottom bar, resetBottomBar and
     * the index-1 casts.
     */
    private void initFragments() {
        mBaseFragment = new ArrayList<BaseFragment>();
        mBaseFragment.add(new SportsFragment());
        mBaseFragment.add(new HomePageFragment());
        mBaseFragment.add(new MeFragment());
    }

    private void initViews() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout
                .LOCK_MODE_LOCKED_CLOSED);
        // Adding sports first and then the home page leaves both fragments attached, with sports
        // hidden. mCurrentFragment ends at index 1, matching resetBottomBar(1).
        switchFragment(mBaseFragment.get(0));
        switchFragment(mBaseFragment.get(1));
        resetBottomBar(1);
        LinearLayout llBottom = findViewById(R.id.llBottom);
        int childCount = llBottom.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = llBottom.getChildAt(i);
            // The tag holds the child index, which the click handler reads back as the fragment
            // position. The bar must not have more children than mBaseFragment has entries, or
            // get(position) throws.
            childAt.setTag(i);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    switchFragment(mBaseFragment.get(position));
                    resetBottomBar(position);
                }
            });
        }


    }

    /**
     * Starts one watch sync and refuses a second while mIsSync is set. A background thread begins
     * the BLE transfer and pushes weather. The 18 s timer ends the sync, and the 19 s timer then
     * reports user data and decides whether the GPS file needs sending. Device types 0 and 2 get
     * their sport time zeroed first and read back when the sync ends.
     */
    public void syncData(final int deviceType, final boolean isFirst) {
        if (mIsSync) return;
        mIsSync = true;
        if (deviceType == 0 || deviceType == 2) {
            getParseData().setSportTime(0);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the normal end of a sync. From here on syncData may start again, and
                // lastSyncTime feeds the one-hour check in onFromBackground.
                mIsSync = false;
                Preferences.getInstacne().setValues("lastSyncTime", System.currentTimeMillis());
                ((HomePageFragment) mBaseFragment.get(1)).stopRefresh();
                if (deviceType == 0 || deviceType == 2) {
                    ((HomePageFragment) mBaseFragment.get(1)).setSportTime(mParseData.getSportTime());
                }
                hideLoadingDialog();
            }
        }, 18 * 1000);
        // Runs one second after the sync-end timer, so the user report and the GPS check come
        // after the data transfer window. The city argument comes from the "saveCity" preference
        // and the MAC from "epoMac"; the boolean result is stored on the application as the GPS
        // status.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //同步用户信息给手表
                reportUserDatas();
                //检测是否需要同步gps文件给手表
                boolean status = setStartFile(System.currentTimeMillis() / 1000,
                        Preferences.getInstacne().getValues("saveCity", ""),
                        Preferences.getInstacne().getValues("epoMac", ""));
                BaseApplication.getBaseApplication().setGpsStatus(status);
            }
        }, 19 * 1000);
        // Runs on its own thread so the sleep and the BLE sync setup stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first sync after a connection waits 1 s instead of 100 ms before
                    // starting. Any exception on this thread ends it, logged.
                    Thread.sleep(isFirst ? 1000 : 100);
                    BluetoothManager.getInstance().syncData();
                    //天气
                    setDeviceWeather();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }


    /**
     * LOCK_MODE_LOCKED_CLOSED only stops the user from swiping the drawer. openDrawer still opens
     * it from code, and the drawer content is refreshed each time.
     */
    public void openDrawLayout() {
        DrawerLayout dl = findViewById(R.id.drawer_layout);
        dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        dl.openDrawer(Gravity.RIGHT);
        RightDrawLayoutView dlRight = findViewById(R.id.rightDrawLayoutView);
        dlRight.resetDeviceInfo();
        dlRight.setHomeActivity(this);
    }

    /**
     * Each bar child is a ViewGroup with the icon at child 0 and the label at child 1. For
     * example, index 1 gives the home item current_icon04_check and the selected colour, and the
     * other two items get their plain icons and the unselected colour.
     */
    private void resetBottomBar(int index) {
        LinearLayout llBottom = findViewById(R.id.llBottom);
        int childCount = llBottom.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup childAt = ((ViewGroup) llBottom.getChildAt(i));
            if (i == index) {
                ((ImageView) childAt.getChildAt(0)).setImageResource(getDrawableByPos(i, true));
                ((TextView) childAt.getChildAt(1)).setTextColor(getResources().getColor(R.color.home_item_select));
            } else {
                ((ImageView) childAt.getChildAt(0)).setImageResource(getDrawableByPos(i, false));
                ((TextView) childAt.getChildAt(1)).setTextColor(getResources().getColor(R.color.home_item_noselect));
            }
        }
    }

    /**
     * On each return to the foreground, both weather requests are refreshed. A sync runs
     * automatically only when more than 3,600,000 ms have passed since the last sync, a device is
     * bound, the service is set, the watch is connected and the BLE model is "normal".
     */
    @Override
    public void onFromBackground() {
        super.onFromBackground();
        Preferences.getInstacne().getValues("lastGetWeatherTime", 0l);
        getWeather();
        getCurrentWeather();
        long lastSyncTime = Preferences.getInstacne().getValues("lastSyncTime", 0l);
        //距上次同步大于一小时，回到前台时自动同步数据
        if (System.currentTimeMillis() - lastSyncTime > 1 * 60 * 60 * 1000) {
            Device bindDevice = DataManager.getInstance().getBindDevice();
            if (bindDevice != null && !BluetoothManager.getInstance().isBluetoothServiceNull()) {
                if (BluetoothManager.getInstance().isConnectDevice()) {
                    // Stamped here before syncData as well, so another return within the hour does
                    // not retry even if syncData returns early because a sync is already running.
                    Preferences.getInstacne().setValues("lastSyncTime", System.currentTimeMillis());
                    if (DataManager.getInstance().getBleModel().equals("normal")) {
                        syncData(bindDevice.getDevice_type(), false);
                    }
                }

            }

        }
    }

    /**
     * 获取当前天气信息
     */
    public void getCurrentWeather() {
        // Asks for current conditions only when both stored coordinates are non-empty. A non-null
        // answer is stamped with the time, saved in DataManager and pushed to the watch. The
        // request uses the stored user's access token.
        Log.e("fjh", "获取当前天气状况");
        String lat = Preferences.getInstacne().getValues("lat", "");
        String lon = Preferences.getInstacne().getValues("lon", "");
        Log.e("fjh", "lat=" + lat + "===lon==" + lon + "当前");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            UserInfoBean myUserInfo = DataManager.getInstance().getMyUserInfo();
            HttpMethods.getInstance().weather_now(myUserInfo.getAccess_token(), lon, lat, new ProgressSubscriber<CurrentWeatherBean>(new SubscriberOnNextListener<CurrentWeatherBean>() {
                @Override
                public void onNext(CurrentWeatherBean bean, String mss) {
                    if (bean != null) {
                        Preferences.getInstacne().setValues("lastGetCurrentWeatherTime", System.currentTimeMillis());
                        DataManager.getInstance().setCurrentWeather(bean);
                        setDeviceWeather();

                    }
                }
            }, this, false, HomeActivity.this));
        }
    }

    /**
     * Asks for the daily forecast at the stored coordinates. lastGetWeatherTime is stamped and the
     * home page weather refreshed on every answer, even a null one. Forecast data reaches the
     * watch only through setDeviceWeather.
     */
    public void getWeather() {
        String lat = Preferences.getInstacne().getValues("lat", "");
        String lon = Preferences.getInstacne().getValues("lon", "");
        Log.e("fjh", "lat=" + lat + "===lon==" + lon + "整天");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            UserInfoBean myUserInfo = DataManager.getInstance().getMyUserInfo();
            HttpMethods.getInstance().getWeather(myUserInfo.getAccess_token(), lon, lat, new ProgressSubscriber<CheryWeatherBean>(new SubscriberOnNextListener<CheryWeatherBean>() {
                @Override
                public void onNext(CheryWeatherBean bean, String msg) {
                    Log.e("fjh", "请求成功");
                    Preferences.getInstacne().setValues("lastGetWeatherTime", System.currentTimeMillis());
                    if (bean != null) {
                        // Location, city and forecasts are replaced only by a non-empty forecast,
                        // so an empty answer keeps what was stored before. The saved currentCity
                        // is what setStartFile later compares against.
                        if (bean.getDaily_forecast().size() > 0) {
                            Preferences.getInstacne().setValues("locationName", bean.getLocation());
                            Preferences.getInstacne().setValues("currentCity", bean.getParent_city());//当前市
                            DataManager.getInstance().setCheryWeathers(bean.getDaily_forecast());
                        }
                    }
                    ((HomePageFragment) mBaseFragment.get(1)).setWeather();
                    setDeviceWeather();
                }
            }, this, false, HomeActivity.this));
        }
    }

    /**
     * 获取版本信息
     */
    public void getServiceVersion() {
        // Fetches the server's firmware list, or shows a no-network toast and returns. Entries for
        // model "XW" fill the V version and URL, entries for "XT" fill the M pair, and any other
        // model is ignored. A later entry of the same model overwrites an earlier one.
        Log.e("fjh", "请求版本信息");
        UserInfoBean myUserInfo = DataManager.getInstance().getMyUserInfo();
        if (!NetUtil.isConnected(this)) {
            showToast(getString(R.string.qjcwl));
            return;
        }
        HttpMethods.getInstance().getServiceVersion(myUserInfo.getAccess_token(), new ProgressSubscriber<ArrayList<VersionResponseBean>>(new SubscriberOnNextListener<ArrayList<VersionResponseBean>>() {
            @Override
            public void onNext(ArrayList<VersionResponseBean> bean, String mss) {
                if (bean != null) {
                    for (int i = 0; i < bean.size(); i++) {
                        if (bean.get(i).getModel().equals("XW")) {
                            DataManager.getInstance().setDfuVVersion(bean.get(i).getVersion());
                            DataManager.getInstance().setDfuVUrl(bean.get(i).getPath());

                        } else if (bean.get(i).getModel().equals("XT")) {
                            DataManager.getInstance().setDfuMVersion(bean.get(i).getVersion());
                            DataManager.getInstance().setDfuMUrl(bean.get(i).getPath());
                        }
                    }
                }

            }
        }, this, false, null));
    }

    /**
     * Sends weather to the watch only when a non-empty forecast list and a current reading with a
     * non-empty temperature both exist. It is called from both weather callbacks and from the sync
     * thread, so whichever arrives last completes the push.
     */
    private void setDeviceWeather() {
        ArrayList<CheryWeatherBean.DailyForecastBean> cheryWeathers = DataManager.getInstance().getCheryWeathers();
        if (cheryWeathers != null) {
            Log.e("fjh", "天气信息" + cheryWeathers.size());
            if (!cheryWeathers.isEmpty()) {
                CurrentWeatherBean currentWeather = DataManager.getInstance().getCurrentWeather();
                if (currentWeather != null) {
                    if (!TextUtils.isEmpty(currentWeather.getTmp())) {
                        BluetoothManager.getInstance().setCheryWeather(cheryWeathers, currentWeather);
                    }
                }
            }
        }


    }


    /**
     * 判断是否需要向手表同步alm文件
     * 文件存在时，上次未更新成功、记录的城市为空、时间间隔超过五天、城市改变
     * 或手表MAC地址不是当前手表时，需要同步
     */

    public boolean setStartFile(long timeStamp, String currentCity, String mac) {
        // timeStamp is in seconds (syncData divides the millisecond clock by 1000), so epoTime has
        // to be stored in seconds too. Five days is 432,000 s: for timeStamp 1,000,000 and epoTime
        // 500,000 the gap is 500,000, which returns true. With epoTime 0 the age and city test is
        // skipped and only the MAC test decides.
        long epoTime = Preferences.getInstacne().getValues("epoTime", 0l);
        String saveCity = Preferences.getInstacne().getValues("currentCity", "");
        boolean isUpFile = Preferences.getInstacne().getValues("upFileSuccess", false);
        DataManager.getInstance().getBindDevice();
        String currentMac = Preferences.getInstacne().getValues("currentMac", "");//当前手表的MAC地址
        Log.e("fjh", "获取时间戳" + epoTime + "当前所在城市" + saveCity + "isUpFile" + isUpFile + "系统时间戳" + timeStamp + "city" + currentCity);
        if (BaseApplication.getBaseApplication().getFileData() != null) {//文件已经存在
            if (isUpFile) {//文件更新成功
                if (TextUtils.isEmpty(saveCity)) {
                    //城市为空的情况
                    return true;
                } else {
                    if (epoTime > 0) {
                        //时间戳有记录时,时间大于五天或城市不相同的时候，更新文件
                        if (timeStamp - epoTime > 5 * 24 * 60 * 60 || !saveCity.equals(currentCity)) {
                            return true;
                        }
                    }
                    //若记录的手表MAC地址为空，或者不是当前手表的MAC地址时，需要更新文件
                    if (TextUtils.isEmpty(mac) || !mac.equals(currentMac)) {
                        return true;
                    }
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 显示刷新文件dialog
     *
     * @param context
     */
    public void showStartFileDialog(Context context) {
        // Confirm sends the application's cached file bytes through BluetoothManager.startFile and
        // closes the dialog; cancel only closes it.
        final Dialog fileDialog = new Dialog(context, R.style.TemperatureDialog);
        View dialogContent = View.inflate(context, R.layout.dialog_upfile, null);
        TextView tvConfirm = dialogContent.findViewById(R.id.confirm);
        TextView tvCancel = dialogContent.findViewById(R.id.cancel);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] fileData = BaseApplication.getBaseApplication().getFileData();
                BluetoothManager.getInstance().startFile(fileData, 0);
                fileDialog.dismiss();

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDialog.dismiss();
            }
        });

        fileDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        fileDialog.setContentView(dialogContent);
        setTemperatureLayoutParams(context, fileDialog);
        fileDialog.show();
    }

    /**
     * Clears the special-sport flag, arms the back-key flag after one second, shows the current
     * fragment again and refreshes the drawer. It starts MessageService when the bound device asks
     * for notifications. Then it either starts a scan for a disconnected bound watch or asks once
     * to enable Bluetooth.
     */
    @Override
    public void onResume() {
        super.onResume();
        CheryConstant.IS_IN_SPECIAL_SPORT = false;
        findViewById(R.id.drawer_layout).postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsInHomeActivity = true;
            }
        }, 1 * 1000);
        if (mCurrentFragment != null)
            getSupportFragmentManager().beginTransaction().show(mCurrentFragment).commit();

        RightDrawLayoutView dlRight = findViewById(R.id.rightDrawLayoutView);
        dlRight.resetDeviceInfo();
        dlRight.setHomeActivity(this);

        Device bindDevice = DataManager.getInstance().getBindDevice();
        if (bindDevice != null && bindDevice.isNeedOpenNotifyService()) {
            startService(new Intent(this, MessageService.class));
        }


        if (bindDevice != null && !BluetoothManager.getInstance().isBluetoothServiceNull()) {
            if (bindDevice.getDevice_type() == 1) {
                BluetoothManager.getInstance().setCharacteristicNotification(CheryConstant.WATCH_DEVICE_CHERY.get(1));
                // The two notification requests for device type 1 are spaced 200 ms apart; the
                // sleep runs on the main thread.
                try {
                    Thread.sleep(200);
                    BluetoothManager.getInstance().setCharacteristicNotification(CheryConstant.WATCH_DEVICE_CHERY.get(3));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A bound but disconnected watch starts a scan, and the early return skips the enable
            // prompt below. scanLeDevice needs a non-null adapter.
            if (!BluetoothManager.getInstance().isConnectDevice()) {
                scanLeDevice(true);
                return;
            }
        }
        if (BluetoothManager.getInstance().getBluetoothAdapter() != null) {
            if (!BluetoothManager.getInstance().getBluetoothAdapter().isEnabled()) {
                if (!mIsHadAskOpenBlueTooth) {
                    mIsHadAskOpenBlueTooth = true;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Disables the drawer back-key handling until the next onResume has been settled for a
        // second.
        mIsInHomeActivity = false;
    }

    /**
     * After time ms, if a device is bound, not connected and the model is not "dfu", this connects
     * and schedules itself again in 10 s. The chain repeats until one of those conditions fails or
     * onDestroy clears mHandler. Each call starts its own chain.
     */
    private void setReConnectTime(long time) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Device bindDevice = DataManager.getInstance().getBindDevice();
                if (bindDevice != null) {
                    if (!BluetoothManager.getInstance().isConnectDevice()) {//重连机制
                        if (DataManager.getInstance().getBleModel().equals("dfu")) return;
                        BluetoothManager.getInstance().connectDevice(bindDevice.getMacAddress());
                        setReConnectTime(10 * 1000);
                    }
                }
            }
        }, time);
    }

    /**
     * Hides the old fragment, then adds the new one on first use or shows it if it is already
     * added. Passing the current fragment changes nothing. Commits are asynchronous, so the
     * visible switch happens after this returns.
     */
    private void switchFragment(BaseFragment fragment) {
        if (mCurrentFragment != fragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!fragment.isAdded()) {
                if (mCurrentFragment != null) {
                    transaction.hide(mCurrentFragment);
                }
                transaction.add(R.id.fl, fragment).commit();
            } else {
                if (mCurrentFragment != null) {
                    transaction.hide(mCurrentFragment);
                }
                transaction.show(fragment).commit();
            }
        }
        mCurrentFragment = fragment;
    }

    /**
     * Resets the prompt flag so the next foreground visit may ask to enable Bluetooth again, and
     * stops any vibration and ringing started for the watch.
     */
    @Override
    public void onStop() {
        super.onStop();
        mIsHadAskOpenBlueTooth = false;
        Utils.virateCancel(this);
        Utils.stopRing();

    }

    /**
     * Tears down in order: stops the scan, drops every handler callback, unregisters the receiver,
     * disconnects and clears the service from BluetoothManager, stops listening to DataManager,
     * unbinds, and leaves EventBus. The interrupt wakes ConnectThread from its wait so its loop
     * can test isDestroyed() again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scanLeDevice(false);
        mHandler.removeCallbacksAndMessages(null);

        if (bleHandler != null) {
            reConnect = 0;
            bleHandler.removeCallbacks(reconnectRunnable);
        }
        if (ringHandler != null) {
            ringHandler.removeCallbacksAndMessages(null);
        }
        if (getFileHandler != null) {
            getFileHandler.removeCallbacks(getFileRun);
        }
        unregisterReceiver(mGattUpdateReceiver);
        BluetoothManager.getInstance().disConnectDevice();
        BluetoothManager.getInstance().setService(null);
        DataManager.getInstance().removeDataChangeListener(this);
        unbindService(mServiceConnection);
        EventBus.getDefault().unregister(this);
        connectThread.interrupt();
    }

    /**
     * Scan results after scanning has stopped are ignored. On the main thread, a named device
     * whose address equals the bound MAC triggers a connect (if the service is set and the watch
     * is not connected), after stopping the scan and starting a 10 s retry chain.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (!mScanning) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(device.getName())) {
                                Device bindDevice = DataManager.getInstance().getBindDevice();
                                if (bindDevice != null) {
                                    if (bindDevice.getMacAddress().equals(device.getAddress())) {
                                        if (!BluetoothManager.getInstance().isBluetoothServiceNull()) {
                                            if (!BluetoothManager.getInstance().isConnectDevice()) {
                                                scanLeDevice(false);
                                                BluetoothManager.getInstance().connectDevice(bindDevice.getMacAddress());
                                                setReConnectTime(10 * 1000);
                                                // mac查到设备，连接
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            };

    /**
     * mScanning is set before startLeScan so the first results are accepted, and cleared before
     * stopLeScan so late results are dropped. It uses the legacy LE scan API on the
     * BluetoothManager adapter.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = true;
            BluetoothManager.getInstance().getBluetoothAdapter().startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            BluetoothManager.getInstance().getBluetoothAdapter().stopLeScan(mLeScanCallback);
        }
    }

    private boolean mScanning;

    /**
     * Receives service broadcasts and routes them by action: connection changes update the UI and
     * reconnect logic, discovered services start a sync, data goes to the parser, and adapter
     * state changes are logged.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("fjh", "action" + action);
            if ("com.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {//连接
                // Sends a single zero byte through DataManager's listeners, so the connect event
                // reaches onDataChange and the parser the same way watch data does. The scan is
                // stopped because the watch is found.
                byte[] date = {0x00};
                DataManager.getInstance().notifyData(date);
                scanLeDevice(false);
            } else if ("com.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                ((HomePageFragment) mBaseFragment.get(1)).setConnectState(R.string.wlj);
                ((RightDrawLayoutView) findViewById(R.id.rightDrawLayoutView)).setConnectState(R.string.wlj);
                ((RightDrawLayoutView) findViewById(R.id.rightDrawLayoutView)).setHomeActivity(HomeActivity.this);
                // In "dfu" mode the UI still shows disconnected, but no reconnect is scheduled.
                if (DataManager.getInstance().getBleModel().equals("dfu")) {
                    return;
                }
                //交给重连线程处理
                connectThread.setNeedConnect(true);
                // A count of 0 starts ConnectThread at its first 10 s phase, even if an earlier
                // run had already counted up.
                connectThread.setRetryCount(0);

            } else if ("com.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals
                    (action)) {
                // Discovers services for the bound device's type and marks it connected in both
                // views. mIsSync is cleared so this connection can sync even while an older 18 s
                // timer is pending. In "normal" mode the watch MAC is recorded as currentMac,
                // which setStartFile compares against, and a first sync starts.
                Device bindDevice = DataManager.getInstance().getBindDevice();
                if (bindDevice != null) {
                    BluetoothManager.getInstance().displayGattServices(bindDevice.getDevice_type());
                    ((HomePageFragment) mBaseFragment.get(1)).setConnectState(R.string.ylj);
                    ((RightDrawLayoutView) findViewById(R.id.rightDrawLayoutView)).setConnectState(R.string.ylj);
                    ((RightDrawLayoutView) findViewById(R.id.rightDrawLayoutView)).setHomeActivity(HomeActivity.this);
                    mIsSync = false;
                    if (DataManager.getInstance().getBleModel().equals("normal")) {
                        //普通模式下连接，同步手表数据
                        showLoadingDialog("同步手表数据", true, -1);
                        Preferences.getInstacne().setValues("currentMac", bindDevice.getMacAddress());
                        syncData(bindDevice.getDevice_type(), true);
                    }


                }

            } else if ("com.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {//接收数据解析
                // Without a byte payload, the broadcast carries battery or version text instead.
                // Battery is tried first, and either way the handler returns without notifying
                // DataManager.
                byte[] data = intent.getByteArrayExtra("com.bluetooth.le.EXTRA_DATA");
                if (data == null) {
                    String battery = intent.getStringExtra("com.bluetooth.le.EXTRA_DATA_BATTERY");
                    if (!TextUtils.isEmpty(battery)) {
                        getParseData().parseDevice1Battery(DataManager.getInstance().getBindDevice(), battery, HomeActivity.this);
                    } else {
                        String version = intent.getStringExtra("com.bluetooth.le.EXTRA_DATA_VERSION");
                        if (!TextUtils.isEmpty(version)) {
                            getParseData().parseDevice1Version(DataManager.getInstance().getBindDevice(), version, HomeActivity.this);
                        }
                    }
                    return;
                }

                // The bytes reach every DataManager listener, including this activity's
                // onDataChange.
                DataManager.getInstance().notifyData(data);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {//手机端蓝牙状态改变
                // A missing extra gives 0, which matches none of the cases below.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        Log.e("fjh", "STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.e("fjh", "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        //蓝牙正在关闭,BLE服务需要断开连接
                        BluetoothManager.getInstance().disConnectDevice();
                        Log.e("fjh", "STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.e("fjh", "STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    /**
     * Also subscribes to the write-back action, which onReceive only logs.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.bluetooth.le.ACTION_WRITE_BACK_DATA");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * Back sends the user to the home screen instead of finishing Home, so the activity, the
     * service binding and the connection survive.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//back home
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the bound service is ready, a failed initialize does nothing more. Otherwise the
     * service is set on BluetoothManager; a disabled adapter triggers the enable prompt and a
     * return without connecting. With a bound device, it drops any old connection, connects
     * afresh, starts a 10 s retry chain and a scan, and the scan callback also connects if it
     * finds the watch first.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            BluetoothLeService bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!bluetoothLeService.initialize()) {
                return;
            }
            BluetoothManager.getInstance().setService(bluetoothLeService);
            if (BluetoothManager.getInstance().getBluetoothAdapter() != null) {
                if (!BluetoothManager.getInstance().getBluetoothAdapter().isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    return;
                }
            }
            final Device bindDevice = DataManager.getInstance().getBindDevice();
            if (bindDevice != null) {
                BluetoothManager.getInstance().disConnectDevice();
                BluetoothManager.getInstance().connectDevice(bindDevice
                        .getMacAddress());
                // Both device types get the same 10 s retry chain.
                if (bindDevice.getDevice_type() == 1) {
                    setReConnectTime(10 * 1000);
                } else {
                    setReConnectTime(10 * 1000);
                }


                scanLeDevice(true);


            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clears the service so the isBluetoothServiceNull checks elsewhere skip Bluetooth
            // work.
            BluetoothManager.getInstance().setService(null);
        }
    };


    /**
     * synchronized, so only one parse runs at a time on this activity. An empty array or no bound
     * device is ignored, which leaves a single zero byte as the shortest input the parser sees.
     */
    @Override
    public synchronized void onDataChange(byte[] value) {

        Device bindDevice = DataManager.getInstance().getBindDevice();
        if (bindDevice == null || value.length == 0) return;
        getParseData().getCheryWatchData(bindDevice, value, HomeActivity.this, ringHandler);
    }

    /**
     * Returns the live list, so callers see and share the same fragment instances.
     */
    public ArrayList<BaseFragment> getBaseFragments() {
        return mBaseFragment;
    }


    /**
     * Back-off reconnect on bleHandler. Counts 0 to 29 retry every 10 s (5 min), 30 to 59 every
     * minute (30 min), and 60 to 71 every 5 minutes (60 min). At 72 the count resets and posting
     * stops; a connected watch also resets it.
     */
    Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Device bindDevice = DataManager.getInstance().getBindDevice();
            if (bindDevice == null) return;
            String address = bindDevice.getMacAddress();
            if (BluetoothManager.getInstance() != null && !BluetoothManager.getInstance().isConnectDevice()) {//断开连接
                if (reConnect < 30) {//重连30次，每10秒
                    reConnect++;
                    BluetoothManager.getInstance().connectDevice(address);
                    bleHandler.postDelayed(this, 10 * 1000);
                } else if (reConnect < 60) {//重连30次，每1分钟
                    reConnect++;
                    BluetoothManager.getInstance().connectDevice(address);
                    bleHandler.postDelayed(this, 1 * 60 * 1000);
                } else if (reConnect < 72 && reConnect >= 60) {//重连12次，每5分钟
                    reConnect++;
                    BluetoothManager.getInstance().connectDevice(address);
                    bleHandler.postDelayed(this, 5 * 60 * 1000);
                } else {
                    reConnect = 0;
                    Log.e("fjh", "结束重连次数" + address);
                    bleHandler.removeCallbacks(this);
                }
                Log.e("fjh", "重连次数" + reConnect + "MAC" + address);
            } else {
                reConnect = 0;
                bleHandler.removeCallbacks(this);
                Log.e("fjh", "重连成功");
            }

        }
    };

    /**
     * Created and started in onCreate and driven by the disconnect broadcast; onDestroy interrupts
     * it.
     */
    ConnectThread connectThread;


    /**
     * The flags are volatile because the receiver writes them on the main thread while this thread
     * reads them.
     */
    class ConnectThread extends Thread {
        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        private volatile int retryCount = 0;

        public boolean isNeedConnect() {
            return needConnect;
        }

        public void setNeedConnect(boolean needConnect) {
            this.needConnect = needConnect;
        }

        private volatile boolean needConnect = false;

        /**
         * Reconnect loop that lives until Home is destroyed. While needConnect is false it polls
         * every 2 s. Once a disconnect sets it, each pass waits and then retries if still
         * disconnected: 10 s waits while retryCount is below 30, 1 min waits below 60, 5 min waits
         * below 72. At 72 it resets and stops.
         */
        @Override
        public void run() {
            // The lock is local and never notified, so every wait runs for its full timeout unless
            // onDestroy interrupts it. It only paces the loop.
            final Object lock = new Object();
            // The loop runs until the activity reports it is destroyed. Each pass holds the local
            // lock only so that wait() is legal.
            while (!isDestroyed()) {
                synchronized (lock) {
                    if (isNeedConnect()) {
                        Device bindDevice = DataManager.getInstance().getBindDevice();
                        Log.e("fjh", "结束重连次数" + "");
                        if (bindDevice != null) {
                            try {
                                String macAddress = bindDevice.getMacAddress();
                                if (BluetoothManager.getInstance() != null
                                        && !BluetoothManager.getInstance().isConnectDevice()) {//断开连接
                                    // Example: after a disconnect the count is 0. The thread waits
                                    // 10 s, finds the watch still down, makes the count 1 and
                                    // connects. After 30 such passes (about 5 minutes) the waits
                                    // become one minute long.
                                    if (retryCount < 30) {//重连30次，每10秒
                                        Log.e("fjh", "lock.wait(1*1000);" + macAddress);
                                        lock.wait(10 * 1000);
                                    } else if (retryCount < 60) {//重连30次，每1分钟
                                        Log.e("fjh", "lock.wait(6*1000);" + macAddress);
                                        lock.wait(1 * 60 * 1000);
                                    } else if (retryCount < 72) {//重连12次，每5分钟
                                        Log.e("fjh", "lock.wait(30*1000);" + macAddress);
                                        lock.wait(5 * 60 * 1000);
                                    } else {
                                        //重连结束
                                        Log.e("fjh", "结束重连次数" + macAddress);
                                        retryCount = 0;
                                        setNeedConnect(false);
                                        // needConnect is now false, so the next pass falls into
                                        // the 2 s idle poll.
                                        continue;
                                    }
                                    //等待时间到了
                                    if (!BluetoothManager.getInstance().isConnectDevice()) {//断开连接
                                        retryCount++;
                                        BluetoothManager.getInstance().connectDevice(macAddress);
                                        Log.e("fjh", "重连次数: " + retryCount + " MAC" + macAddress);
                                    } else {
                                        retryCount = 0;
                                        setNeedConnect(false);
                                    }
                                } else {
                                    Log.e("fjh", "connected!" + macAddress);
                                    retryCount = 0;
                                    setNeedConnect(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            // Idle poll while no reconnect is requested; an interrupt here is
                            // logged and the loop goes on.
                            lock.wait(2 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the downloaded GPS file into memory and stores it on the application. setStartFile
     * tests and showStartFileDialog sends that cached copy. If the file is missing, the previous
     * cache stays.
     */
    Runnable getFileRun = new Runnable() {
        @Override
        public void run() {
            File file = new File(Constant.GPS_FILE_PATH, "mgaoffline.ubx");
            if (file.exists()) {
                byte[] bytes = ReadFromFile.readFileByBytes(file);
                BaseApplication.getBaseApplication().setFileData(bytes);
            }
        }
    };


    /**
     * Each call refreshes the file. An existing copy is deleted first, and only a successful
     * delete starts the download; if the delete fails, the old file stays and nothing is fetched.
     */
    private void downLoadFile(String fileUrlPath) {
        File file = new File(Constant.GPS_FILE_PATH, "mgaoffline.ubx");
        if (file.exists()) {
            Log.e("fjh", "文件已经存在");
            //文件已经存在先删除，再更新
            if (file.delete()) {
                DownloadManager.getInstance().download(fileUrlPath, Constant.GPS_FILE_PATH, "mgaoffline.ubx");
            }
        } else {
            Log.e("fjh", "下载文件" + fileUrlPath);
            DownloadManager.getInstance().download(fileUrlPath, Constant.GPS_FILE_PATH, "mgaoffline.ubx");
        }

    }

    /**
     * Runs on the main thread for each DownloadInfo event, but only for events carrying
     * fileUrlPath. Only the "over" status acts: it reads the file 200 ms later through
     * getFileHandler, and all other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(final DownloadInfo downloadInfo) {
        if (downloadInfo.getUrl() != fileUrlPath)
            return;//只处理当前更新记录

        if ("download".equals(downloadInfo.getDownloadStatus())) {
        } else if ("over".equals(downloadInfo.getDownloadStatus())) {
            Log.e("fjh", "下载结束");
            getFileHandler.postDelayed(getFileRun, 200);

        } else if ("pause".equals(downloadInfo.getDownloadStatus())) {
        } else if ("cancel".equals(downloadInfo.getDownloadStatus())) {
        } else if ("error".equals(downloadInfo.getDownloadStatus())) {
        }
    }


    public static String getFilePath(Context context, String dir) {
        // Resolves the app-specific external directory for dir, creates it when missing, and
        // returns its absolute path. onCreate uses it for the GPS file folder.
        String directoryPath = context.getExternalFilesDir(dir).getAbsolutePath();
        //判断文件目录是否存在
        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return directoryPath;
    }

    private String getDFUAddress(String macAdress) {
        // Splits the MAC at its last colon and adds one to the final hex octet. For example,
        // "AA:BB:CC:DD:EE:0F" gives "AA:BB:CC:DD:EE:10", formatted as two lowercase digits and
        // then upper-cased.
        String start = macAdress.substring(0, macAdress.lastIndexOf(":"));
        String end = macAdress.substring(macAdress.lastIndexOf(":") + 1);
        end = String.format("%02x", Integer.parseInt(end, 16) + 1);
        Log.e("fjh", end + "===当前版本");
        return start + ":" + end.toUpperCase();
    }


    /**
     * 根据下标 获取显示图片资源
     *
     * @param position
     * @param isSelect
     * @return
     */
    private int getDrawableByPos(int position, boolean isSelect) {
        // Positions 0 to 2 map to each tab's plain or checked icon. Any other position returns 0.
        int drawRes = 0;
        switch (position) {
            case 0:
                drawRes = R.drawable.current_icon07;
                if (isSelect) {
                    drawRes = R.drawable.current_icon07_check;
                }
                break;
            case 1:
                drawRes = R.drawable.current_icon04;
                if (isSelect) {
                    drawRes = R.drawable.current_icon04_check;
                }
                break;
            case 2:
                drawRes = R.drawable.current_icon05;
                if (isSelect) {
                    drawRes = R.drawable.current_icon05_check;
                }
                break;
        }
        return drawRes;
    }
}
