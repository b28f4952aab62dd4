/*
 * Runs one live workout session on an AMap map. Location fixes arrive every 3 seconds in
 * onLocationChanged, which filters them, appends accepted points to the current track segment
 * through drawTrackLine and addPolyline, and then lets setDistance update distance, pace, calories
 * and the target progress bar. A Timer counts elapsed seconds only while mSportStatus is
 * STATE_SPORTING. The pause button toggles that status, and each resume opens a new track segment.
 * Stop either discards a too-short session or packs it into a SportBean with a JSON track.
 * onPause/onResume correct the second counter from wall-clock time, and the location client is
 * restarted every 60 s while the fragment is paused.
 */
package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.manager.IDataChangeListener;
import com.solbetro.cherywatch.utils.CheryConstant;
import com.solbetro.cherywatch.utils.NoiseFilterUtil;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the map's own LocationSource: the listener handed over in activate is fed every
 * successful fix, so the map's location marker follows the fragment's own location client.
 */
public class SportingFragment extends BaseFragment implements LocationSource,
        AMapLocationListener, IDataChangeListener {
    private MapView mMapView;
    private AMap mAMap;
    private UserInfoBean mMyInfo;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocation mCurrentLocation; // 当前定位到的位置
    private AMapLocation mStartLocation;// 运动开始时定位到的位置
    /**
     * Cleared when the session is paused, so the first accepted fix after resuming becomes the new
     * base point and the straight-line gap across the pause is never added to the distance.
     */
    private AMapLocation mLastLocation;// 上一个计算距离的位置
    private boolean mIsFirstLoc; // 是否首次定位
    private OnLocationChangedListener mOnLocationChangedListener;
    /**
     * One inner list per uninterrupted stretch of movement. Writes always go to the last list; a
     * new one is appended on each resume. Empty lists are skipped when the track is saved.
     */
    private ArrayList<ArrayList<LatLng>> trackPoints = new ArrayList<>();
    /**
     * Polyline of the current segment only. It is nulled on pause, so the next segment gets a
     * fresh polyline while earlier ones stay drawn on the map.
     */
    private Polyline trackLine = null;
    /**
     * Wall-clock millis and second count captured in onPause while sporting; both are zero when
     * onResume should not correct the counter.
     */
    private long mOnPauseTime;
    private int mOnPauseSportTime;
    /**
     * Also passed to NoiseFilterUtil as the expected time between fixes.
     */
    private int scanSpan = 3000; // 定位时间间隔
    private int mSportType; // 运动方式
    public static final int STATE_NONE = 0; // 还未开始
    public static final int STATE_SPORTING = 1; // 运动中
    public static final int STATE_PAUSE = 2; // 暂停
    public static final int STATE_STOP = 3; // 停止
    private int mSportStatus = STATE_NONE; // 运动状态
    private TimerTask mTask;
    private Timer mTimer;
    private ArrayList<View> mViewList = new ArrayList<>();
    /**
     * Elapsed session seconds, incremented by the timer task only while the status is
     * STATE_SPORTING, and possibly raised by onResume.
     */
    private int mSportTime;
    private double mDistance = 0; // 运动距离 km
    /**
     * Recomputed from the total distance on every update rather than summed per step.
     */
    private double mHot = 0; // 消耗的热量
    /**
     * Value 1 selects the R.string.gl label and raw km; any other value shows distances converted
     * through Utils.kmToYL.
     */
    private int mDistanceUnit; // 距离单位
    private long mStartSportTime; // 开始运动的时间
    /**
     * True between onPause and onResume; the 60-second relocation loop in startLocationWhenPause
     * only continues while it is set.
     */
    private boolean mIsPause; // onpause状态


    /**
     * Lazily fetched from DataManager on first use and cached afterwards.
     */
    private UserInfoBean getMyInfo() {
        if (mMyInfo == null) {
            mMyInfo = DataManager.getInstance().getMyUserInfo();
        }
        return mMyInfo;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sporting;
    }

    /**
     * Marks a special sport as active, blocks the host activity from finishing on back, forwards
     * the saved state to the MapView, sets up the map and starts the location client.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        CheryConstant.IS_IN_SPECIAL_SPORT = true;
        DataManager.getInstance().addDataChangeListener(this);
        mDistanceUnit = getMyInfo().getDistanceUnit();
        super.onViewCreated(view, savedInstanceState);
        ((EmptyActivity) getActivity()).setCanBackFinish(false);
        mMapView = view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        // The first fix that passes the precision test only clears this flag; recording starts
        // with the fix after it.
        mIsFirstLoc = true;
        initMap();
        startLocation();
        setViewsOnClickListener(R.id.ivLocation, R.id.tvModify);
        DataManager.getInstance().addDataChangeListener(this);
    }

    /**
     * Shows a toast when the GPS provider is off. Permission request code 103 is raised only when
     * both fine and coarse location are denied.
     */
    public void initGPS() {
        LocationManager locationManager = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showToast(R.string.qdkgps);
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            ((BaseActivity) getActivity()).requestPermission(103,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Runs its setup once per map. It hides the zoom controls and the default location button and
     * makes the fragment the map's location source. It also draws the position with a custom icon
     * and a transparent accuracy circle.
     */
    private void initMap() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);

            mAMap.setLocationSource(this);// 设置定位监听
            uiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_d_1));
            mAMap.setMyLocationStyle(myLocationStyle);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        // Sport type comes from the "key_base_bean" argument and defaults to 1.
        mSportType = getArguments().getInt("key_base_bean", 1);
        BluetoothManager.getInstance().setSpecilSport(convertToSportType());
        mStartSportTime = System.currentTimeMillis();
        mDistance = 0;
        mSportStatus = STATE_SPORTING;
        mTimer = new Timer();
        initTimerTask();
        // First tick after 1 s, then every 1 s.
        mTimer.schedule(mTask, 1000, 1000);
        initBottomView();
        SeekBar bar = view.findViewById(R.id.distanceBar);
        bar.setEnabled(false);
        // The seek bar thumb is looked up by name, e.g. sport type 3 selects drawable
        // "yundong_icon_3".
        int drawable = getResources().getIdentifier("yundong_icon_" + mSportType, "drawable", getActivity().
                getPackageName());
        bar.setThumb(getResources().getDrawable(drawable));
        initSportsUI();
        setViewGone(R.id.ivLeft);
        // 建立首个轨迹串
        trackPoints.add(new ArrayList<LatLng>());
    }

    private void initTimerTask() {
        // A positive count means a session is already running. Its count is kept, so the timer is
        // not reset to zero; the new task goes on from it on the new Timer.
        if (mSportTime <= 0) {
            mSportTime = 0;
        }
        mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the counter and label update
                // are posted to the UI thread; the getView check drops ticks that arrive after the
                // view is gone.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        // The timer keeps firing while paused; those ticks are simply not counted.
                        if (mSportStatus == STATE_SPORTING) {
                            mSportTime++;
                            showTime();
                        }
                    }
                });
            }
        };
    }

    private void initSportsUI() {
        setText(R.id.tvTitle, getTitleIdBySportType());
        // Initial placeholders; the distance label uses the same unit choice as setDistance.
        setText(R.id.tvDistance, "0.00" + getString(mDistanceUnit == 1 ? R.string.gl : R.string.yl));
        setText(R.id.tvSportTime, "00:00");
        setText(R.id.tvSpeed, "00'00\"");
        setText(R.id.tvHot, "0.0" + getString(R.string.qk));
        setText(R.id.tvHeart, "--");
    }

    /**
     * Builds a two-page pager. Page 0 holds the lock, pause, sound and stop buttons; the lock
     * button jumps to page 1. setScanScroll starts false and, whenever scrolling settles, receives
     * true only while page 1 is showing.
     */
    private void initBottomView() {
        CustomViewPager viewPager = fv(R.id.viewPager);
        mViewList.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_sporting_1, null));
        mViewList.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_sporting_2, null));
        // The adapter hands out the same two inflated View instances each time, adding and
        // removing them from the container rather than recreating them.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = mViewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(mViewList.get(position));
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, i.e. after a scroll has settled.
                if (state == 0) {
                    viewPager.setScanScroll(viewPager.getCurrentItem() == 1);
                }
            }
        });
        viewPager.setScanScroll(false);
        viewPager.setCurrentItem(0);
        // Only page 0's controls are wired to this fragment's onClick.
        mViewList.get(0).findViewById(R.id.ivLock).setOnClickListener(this);
        mViewList.get(0).findViewById(R.id.ivPause).setOnClickListener(this);
        mViewList.get(0).findViewById(R.id.ivSound).setOnClickListener(this);
        mViewList.get(0).findViewById(R.id.ivStop).setOnClickListener(this);
    }

    /**
     * Splits the second count for display: 3725 s gives hour 1, then 125 s gives minute 2 and
     * second 5. Each part goes through Utils.getNewText and is joined with colons; under an hour
     * only minute:second is shown.
     */
    private void showTime() {
        int hour = 0;
        int minute = 0;
        int second = mSportTime;
        if (second >= 3600) {
            hour = second / 3600;
            second = second % 3600;
        }
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (hour > 0) {
            setText(R.id.tvSportTime, Utils.getNewText(hour) + ":"
                    + Utils.getNewText(minute) + ":"
                    + Utils.getNewText(second));
        } else {
            setText(R.id.tvSportTime, Utils.getNewText(minute) + ":"
                    + Utils.getNewText(second));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initGPS();
        // Catch-up only applies when onPause happened while sporting.
        if (mOnPauseTime != 0 && mSportStatus == STATE_SPORTING) {
            long time = (System.currentTimeMillis() - mOnPauseTime) / 1000;
            // Compares real seconds away with the seconds the timer already added since onPause,
            // minus 10 s of slack. Example: paused at count 100, away 120 s, timer added 30, so
            // 120 > 20 and the count becomes 220.
            if (time > mSportTime - mOnPauseSportTime - 10) {
                mSportTime = (int) (time + mOnPauseSportTime);
                showTime();
            }
        }
        // Cleared so a later onResume without a sporting onPause does not reapply the correction.
        mOnPauseTime = 0;
        mOnPauseSportTime = 0;
        // Resumes fixes either by building a fresh client or by restarting the existing one.
        if (mLocationClient == null) {
            startLocation();
        } else {
            mLocationClient.startLocation();
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
        mIsPause = false;
    }

    @Override
    public void updateUIText() {
        // Shows the target in the chosen unit and sets the bar to the rounded percentage capped at
        // 100. For example, 2.37 km of a 5 km target gives 47.4 + 0.5, which truncates to 47.
        SportTarget target = DataManager.getInstance().getSportTarget();
        setText(R.id.tvDistanceUnit, Utils.getDistanceUnit1(mDistanceUnit, getActivity()));
        if (mDistanceUnit == 1) {
            setText(R.id.tvTargetDistance, Utils.getStrValue(target.getTargetDistance()));
        } else {
            setText(R.id.tvTargetDistance, Utils.getStrValue(Utils.kmToYL(target.getTargetDistance())));
        }
        int progress = (int) (mDistance * 100 / target.getTargetDistance() + 0.5);
        if (progress > 100) progress = 100;
        SeekBar seekBar = fv(R.id.distanceBar);
        seekBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLocation:
                location();
                break;
            case R.id.ivLock:
                CustomViewPager viewPager = fv(R.id.viewPager);
                viewPager.setCurrentItem(1);
                break;
            case R.id.ivPause:
                // Pausing: the base point and the polyline reference are dropped so the next
                // segment starts clean.
                if (mSportStatus == STATE_SPORTING) {
                    // 暂停时重置上次位置和轨迹线
                    mLastLocation = null;
                    trackLine = null;
                    BluetoothManager.getInstance().pauseSport();
                } else {
                    trackPoints.add(new ArrayList<LatLng>()); // 恢复后要添加新轨迹串
                    BluetoothManager.getInstance().restartSport();
                }
                // Any status other than STATE_SPORTING toggles to STATE_SPORTING, so the branch
                // above and this toggle must stay in agreement.
                mSportStatus = mSportStatus == STATE_SPORTING ? STATE_PAUSE : STATE_SPORTING;
                resetBottomView();
                break;
            case R.id.ivStop:
                mSportStatus = STATE_STOP;
                BluetoothManager.getInstance().stopSport();
                // 判断是否符合保存的要求, 距离 >= 100, 时间>=30s
                if (mDistance < 0.1 || mSportTime < 30) {
                    showToast(R.string.ydjlhsjtdbbcdlsjl);
                    goBack();
                } else {
                    SportBean sportBean = new SportBean();
                    sportBean.setDistance(mDistance);
                    sportBean.setTargetDistance(DataManager.getInstance().getSportTarget().getTargetDistance());
                    sportBean.setCalorie(mHot);
                    sportBean.setStartTime(mStartSportTime);
                    sportBean.setEndTime(System.currentTimeMillis());
                    sportBean.setSportType(mSportType);
                    sportBean.setUseTime(mSportTime);
                    // Stored speed is seconds per km rounded, e.g. 1800 s over 5 km gives 360.
                    sportBean.setSpeed((int) (mSportTime / mDistance + 0.5));
                    ArrayList<ArrayList<double[]>> trackPointsList = new ArrayList<>();
                    // Each segment becomes a list of [latitude, longitude] pairs, so the JSON
                    // looks like [[[lat,lon],[lat,lon]],[[lat,lon]]] with empty segments left out.
                    for (ArrayList<LatLng> points : trackPoints) {
                        ArrayList<double[]> pointsList = new ArrayList<>();
                        for (LatLng point : points) {
                            pointsList.add(new double[]{point.latitude, point.longitude});
                        }
                        if (!pointsList.isEmpty()) {
                            trackPointsList.add(pointsList);
                        }
                    }
                    Gson gson = new Gson();
                    String json = gson.toJson(trackPointsList);
                    sportBean.setSportTrack(json);
                    // The finished bean is placed on DataManager before gotoPager opens
                    // SportDetailFragment, and this page then closes itself.
                    DataManager.getInstance().setObject(sportBean);
                    gotoPager(SportDetailFragment.class, null);
                    goBack();
                }
                break;
            case R.id.tvModify:
                gotoPager(SportsSettingFragment.class, null);
                break;
        }
    }

    /**
     * The stop button is visible only while paused; the pause button image reflects the current
     * state.
     */
    private void resetBottomView() {
        if (mSportStatus == STATE_SPORTING) {
            setViewGone(R.id.ivStop);
            setImage(R.id.ivPause, R.drawable.training_bt_2);
        } else if (mSportStatus == STATE_PAUSE) {
            setViewVisible(R.id.ivPause, R.id.ivStop);
            setImage(R.id.ivPause, R.drawable.training_bt_3);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPause = true;
        // Snapshot for the catch-up in onResume; zeros when not sporting so no correction happens.
        if (mSportStatus == STATE_SPORTING) {
            mOnPauseTime = System.currentTimeMillis();
            mOnPauseSportTime = mSportTime;
        } else {
            mOnPauseTime = 0;
            mOnPauseSportTime = 0;
        }
        startLocationWhenPause();
    }

    /**
     * Re-posts itself every 60 s while the fragment stays paused, restarting the location client
     * and map so fixes keep arriving in the background. The chain ends once onResume clears
     * mIsPause or the view is gone.
     */
    private void startLocationWhenPause() {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && mIsPause) {
                    if (mLocationClient == null) {
                        startLocation();
                    } else {
                        mLocationClient.startLocation();
                    }
                    if (mMapView != null) {
                        mMapView.onResume();
                    }
                    startLocationWhenPause();
                }
            }
        }, 60 * 1000); //延迟60s , 每60s开启一次
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the special-sport flag, ends the session on the device and cancels the timer so
        // no further ticks run.
        super.onDestroyView();
        CheryConstant.IS_IN_SPECIAL_SPORT = false;
        BluetoothManager.getInstance().stopSport();
        DataManager.getInstance().removeDataChangeListener(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Emptied so a recreated view starts initBottomView from an empty page list.
        mViewList.clear();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // The map and location client are shut down together here, after the view teardown above.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void startLocation() {
        // 初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(this);
        // 设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(scanSpan);
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
        // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
        // 在定位结束后，在合适的生命周期调用onDestroy()方法
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mLocationClient.startLocation();
    }


    /**
     * 移动地图到当前位置
     */
    private void location() {
        // mCurrentLocation is only set for fixes accepted into the track, so this does nothing
        // before the first accepted point.
        if (mAMap != null && mCurrentLocation != null) {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude())));
        }
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Precision check on the text form of the coordinates: both latitude and longitude
                // need more than 12 digits after the decimal point. For example,
                // "31.230416123456789" passes with 15 digits, while "31.2304" fails with 4.
                String lat = String.valueOf(amapLocation.getLatitude());
                String lon = String.valueOf(amapLocation.getLongitude());
                String[] latArr = lat.split("\\.");
                String[] lonArr = lon.split("\\.");
                int latLength = latArr[1].length(); // 小数点后的数字位数
                int lonLength = lonArr[1].length(); // 小数点后的数字位数
                if (latLength > 12 && lonLength > 12) { // 小数点后超过12位才作为有效的点
                    // Points are recorded only while sporting and not on the first precise fix.
                    if (mSportStatus == STATE_SPORTING && !mIsFirstLoc) {
                        // 定位到的位置
                        if (mStartLocation == null) {
                            mStartLocation = amapLocation;
                        }
                        // Right after a pause this makes the first fix of the new segment the base
                        // for distance.
                        if (mLastLocation == null) {
                            mLastLocation = amapLocation;
                        }
                        // 绘制轨迹
                        if (drawTrackLine(amapLocation)) { // 有效的点才设置当前定位到的点
                            mCurrentLocation = amapLocation;
                            setDistance();
                        }
                    }
                    mIsFirstLoc = false;
                }
                // 运动开始5秒内, 缩放并移动地图到定位到的位置
                if (System.currentTimeMillis() - mStartSportTime < 5000) {
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(mAMap.getMaxZoomLevel() - 3));
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(),
                            amapLocation.getLongitude())));
                }
                // The map's location marker is updated for every successful fix, including
                // rejected or paused ones.
                if (mOnLocationChangedListener != null) {
                    mOnLocationChangedListener.onLocationChanged(amapLocation);
                }
            } else {
                String errText = "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo();
                Log.e("AmapError", errText);
            }
        }
    }

    /**
     * Adds the straight-line distance from the last base point to the current point and refreshes
     * every derived label. The base point advances only when the step is positive.
     */
    private void setDistance() {
        if (mCurrentLocation == null) {
            return;
        }
        if (mLastLocation != null && (mCurrentLocation.getLatitude() != mLastLocation.getLatitude()
                || mCurrentLocation.getLongitude() != mLastLocation.getLongitude())) {
            DPoint p1 = new DPoint(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            DPoint p2 = new DPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            // Result is in metres; converted to km below.
            double distance = CoordinateConverter.calculateLineDistance(p1, p2);
            distance *= 0.001; // 单位km
            if (distance > 0) {
                mLastLocation = mCurrentLocation;
                mDistance += distance;
            }
            if (mDistance <= 0) {
                setText(R.id.tvSpeed, "00'00\"");
            } else { // 统计配速
                // Pace in seconds per km: 600 s over 1.6 km gives 375.5, truncated to 375 and
                // shown as 6'15". Seconds are not zero-padded.
                int time = (int) (mSportTime / mDistance + 0.5);
                setText(R.id.tvSpeed, (time / 60) + "'" + (time % 60) + "\"");
            }
            if (mDistanceUnit == 1) {
                setText(R.id.tvDistance, Utils.getStrValue2(mDistance) + getString(R.string.gl));
            } else {
                setText(R.id.tvDistance, Utils.getStrValue2(Utils.kmToYL(mDistance)) + getString(R.string.yl));
            }
            mHot = Utils.getDistanceHot(mDistance, mMyInfo.getWeight()); // 热量
            setText(R.id.tvHot, (mDistance <= 0 ? 0.0 : Utils.getStrValue(mHot)) + getString(R.string.qk));
            SportTarget target = DataManager.getInstance().getSportTarget();
            // Same rounded, capped percentage as updateUIText.
            int progress = (int) (mDistance * 100 / target.getTargetDistance() + 0.5);
            if (progress > 100) progress = 100;
            SeekBar seekBar = fv(R.id.distanceBar);
            seekBar.setProgress(progress);
        }
    }

    // 画轨迹
    private boolean drawTrackLine(AMapLocation currentLocation) {
        LatLng point = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        ArrayList<LatLng> points;
        if (trackPoints.isEmpty()) {
            // 没有轨迹串时新建一个
            points = new ArrayList<>();
            trackPoints.add(points);
        } else {
            points = trackPoints.get(trackPoints.size() - 1);
        }
        if (points.isEmpty()) {
            points.add(point);
        } else {
            LatLng p0 = points.get(0);
            if (NoiseFilterUtil.filterNoise(p0, currentLocation, scanSpan) != null) {
                points.add(point);
                addPolyline(points);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs at least two points. It creates the segment's polyline once and afterwards replaces
     * its points with the full list.
     */
    private void addPolyline(List<LatLng> points) {
        if (points.size() < 2) {
            return;
        }
        if (trackLine == null) {
            PolylineOptions polylineOption = new PolylineOptions();
            polylineOption.width(10)
                    .geodesic(true)
                    .color(getResources().getColor(R.color.color_ae_6c_f9))
                    .setPoints(points);
            trackLine = mAMap.addPolyline(polylineOption);
        } else {
            trackLine.setPoints(points);
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stores the map's listener so onLocationChanged can forward fixes to it.
        mOnLocationChangedListener = onLocationChangedListener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
    }

    /**
     * Sport types 1 to 5 each map to their own title string; any other value falls back to the
     * type 1 title.
     */
    private String getTitleIdBySportType() {
        int stringId;
        switch (mSportType) {
            case 1:
                stringId = R.string.pb;
                break;
            case 2:
                stringId = R.string.pbj;
                break;
            case 3:
                stringId = R.string.bx;
                break;
            case 4:
                stringId = R.string.ds;
                break;
            case 5:
                stringId = R.string.qx_2;
                break;
            default:
                stringId = R.string.pb;
                break;
        }
        return getString(stringId);
    }

    @Override
    public void onDataChange(byte[] data) {

    }

    /**
     * Maps the bound device type and sport type to the code passed to
     * BluetoothManager.setSpecilSport. The heart-rate row is hidden when no device is bound or the
     * device type is 1. A device name containing "6" returns 3 for types 0 and 2. Examples: type 0
     * with sport 3 returns 11, type 1 with sport 5 returns 2, and any unlisted device type returns
     * 0.
     */
    private int convertToSportType() {
        int specilSport = 0;
        Device device = DataManager.getInstance().getBindDevice();
        if (device == null) {
            setViewGone(R.id.llRate);
            return 0;
        }
        if (device.getDevice_type() == 1) { // 特殊运动没有心跳的显示
            setViewGone(R.id.llRate);
        }
        switch (device.getDevice_type()) {
            case 0: //手表
                if (device.getDevice_name().contains("6")) { // 6有轨迹
                    return 3;
                }
                switch (mSportType) {
                    case 1:
                        specilSport = 3;
                        break;
                    case 2:
                    case 4:
                        specilSport = 12;
                        break;
                    case 3:
                        return 11;
                    case 5:
                        specilSport = 5;
                        break;
                    default:
                        specilSport = 12;
                        break;
                }
                break;
            case 1: // 手环
                switch (mSportType) {
                    case 1:
                        specilSport = 1;
                        break;
                    case 3:
                        specilSport = 0;
                        break;
                    case 5:
                        specilSport = 2;
                        break;
                    default:
                        specilSport = 0;
                        break;
                }
                break;
            case 2: // 方块
                if (device.getDevice_name().contains("6")) {
                    return 3;
                }
                switch (mSportType) {
                    case 1:
                        specilSport = 3;
                        break;
                    case 2:
                    case 4:
                        specilSport = 12;
                        break;
                    case 3:
                        return 11;
                    case 5:
                        specilSport = 5;
                        break;
                    default:
                        specilSport = 12;
                        break;
                }
                break;
        }
        return specilSport;
    }
}
