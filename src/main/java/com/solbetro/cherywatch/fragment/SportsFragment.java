/*
 * Shows the sports tab: an AMap map that follows the phone's location, a row of sport-type tabs,
 * and a summary of the user's training records. onViewCreated(View, Bundle) sets up the map and
 * starts continuous location updates. onViewCreated(View) wires the tabs and requests training
 * data, which is cached in DataManager and then drawn by updateUIText. The chosen tab is kept in
 * mSportType and passed under "key_base_bean" to CountDownFragment when the go button is pressed.
 * Location fixes feed the map's my-location layer through the LocationSource listener, are stored
 * in Preferences and can trigger weather requests on the host HomeActivity.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.activity.MapActivity;
import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.Utils;

import java.util.ArrayList;

/**
 *@describe - 运动
 */

public class SportsFragment extends BaseFragment implements LocationSource,
        AMapLocationListener {

    private MapView mMapView;
    private AMap mAMap;
    /**
     * Listener handed over by the map in activate; onLocationChanged forwards each successful fix
     * to it so the custom location icon moves.
     */
    private OnLocationChangedListener mOnLocationChangedListener;
    public AMapLocationClient mLocationClient = null; //声明mLocationClient对象
    public AMapLocationClientOption mLocationOption = null;//声明mLocationOption对象

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sports;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs the fragment's lifecycle calls forwarded to it; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the same for the matching stages.
        mMapView.onCreate(savedInstanceState); // 此方法必须重写

        initMap();
        // startLocation creates the client and records mStartTime, which onLocationChanged uses to
        // decide whether to recentre the camera.
        startLocation();
        setViewsOnClickListener(R.id.rl1,R.id.ll1,R.id.getLatLngMap);
        view.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view) {
        final LinearLayout llTab = view.findViewById(R.id.llTab);
        final int childCount = llTab.getChildCount();
        // Only even-indexed children are treated as tabs and odd indices are skipped; each tab's
        // tag holds its child index so resetTab can tell which one was clicked.
        for (int i = 0; i < childCount; i += 2) {
            LinearLayout childAt = (LinearLayout) llTab.getChildAt(i);
            childAt.setTag(i);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tab = (int) v.getTag();
                    resetTab(llTab, tab);
                }
            });
        }

        setViewsOnClickListener(R.id.ivGo,R.id.ivSetting);

        getSportDatas();
    }

    private void getSportDatas() {
        ProgressSubscriber<ArrayList<SportBean>> subscriber = new ProgressSubscriber<>(new SubscriberOnNextListener<ArrayList<SportBean>>() {
            @Override
            public void onNext(ArrayList<SportBean> sports, String message) {
                DataManager.getInstance().saveSports(sports);
                // The response may arrive after the view is gone; the data is still cached, but
                // the screen is refreshed only while getView() is non-null.
                if(getView() != null) {
                    updateUIText();
                }
            }
        }, getActivity(), false, (BaseActivity) getActivity());
        // The request uses the access token from the cached user info, so a user must already be
        // stored in DataManager.
        HttpMethods.getInstance().get_training_data(DataManager.getInstance().getMyUserInfo().getAccess_token(), subscriber);
    }

    private void initMap() {
        // The null check means the map is configured only once per fragment instance.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            UiSettings settings = mAMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            // Registering this fragment as the location source makes the map call activate, which
            // supplies the listener that onLocationChanged feeds.
            mAMap.setLocationSource(this);// 设置定位监听
            settings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            mAMap.setMyLocationEnabled(true); // true设置首次定位时展示定位图标。
            mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);  //显示定位方向圆点
            // 自定义系统定位小蓝点
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // 设置小蓝点的描绘颜色，边框颜色，填充颜色
            myLocationStyle.strokeColor(Color.TRANSPARENT).radiusFillColor(Color.TRANSPARENT);
            // 自定义定位蓝点图标
            myLocationStyle.myLocationIcon(
                    BitmapDescriptorFactory.fromResource(R.drawable.gps_d_1));
            mAMap.setMyLocationStyle(myLocationStyle);
        }
    }

    /**
     * Time of the latest startLocation call in milliseconds; fixes within five seconds of it
     * recentre the map.
     */
    private long mStartTime;

    /**
     * Restyles every tab and records the selected sport type. A tab's type comes from its child
     * index i as i / 2 + 1, so index 0 gives 1 and index 4 gives 3, and that number picks
     * resources by name, such as go_bt_3, yundong_bak_3, yundong_text_color_3 and yundong_icon_3x.
     */
    private void resetTab(LinearLayout llTab, int currentTab) {
        int childCount = llTab.getChildCount();
        for (int i = 0; i < childCount; i += 2) {
            LinearLayout childAt = (LinearLayout) llTab.getChildAt(i);
            ImageView iv = (ImageView) childAt.getChildAt(0);
            TextView tv = (TextView) childAt.getChildAt(1);
            if (i == currentTab) {
                int value = i / 2 + 1;
                mSportType = value;
                // The go button is shown here, once a tab has been chosen.
                fv(R.id.ivGo).setVisibility(View.VISIBLE);
                ((ImageView) fv(R.id.ivGo))
                        .setImageResource(getResources().getIdentifier("go_bt_" + value, "drawable",
                                getActivity().getPackageName()));
                ((ImageView) fv(R.id.ivTop))
                        .setImageResource(getResources().getIdentifier("yundong_bak_" + value, "drawable",
                                getActivity().getPackageName()));
                tv.setTextColor(getResources().getColor(
                        getResources().getIdentifier("yundong_text_color_" + value,
                                "color", getActivity().getPackageName())));
                iv.setImageResource(getResources().getIdentifier("yundong_icon_"
                        + value + "x", "drawable", getActivity().getPackageName()));

            } else {
                // Unselected tabs get the grey text color and the icon name without the x suffix.
                int value = i / 2 + 1;
                tv.setTextColor(getResources().getColor(R.color.color_81_84_ad));
                iv.setImageResource(getResources().getIdentifier("yundong_icon_"
                        + value , "drawable", getActivity().getPackageName()));
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume, so on the first resume the client already exists and
        // is only restarted; a new client is built here only while the field is null.
        if (mLocationClient == null) {
            startLocation();
        } else {
            mLocationClient.startLocation();
        }
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void updateUIText() {
        UserInfoBean me = DataManager.getInstance().getMyUserInfo();
        setText(R.id.tvDistanceUnit, Utils.getDistanceUnit1(me.getDistanceUnit(), getActivity()));
        ArrayList<SportBean> sports = DataManager.getInstance().getSports();
        // With no records the total shows 0.00, and the start prompt replaces the detail block
        // ll1.
        if (sports == null || sports.isEmpty()) {
            setText(R.id.tvNum, "0.00");
            setViewVisible(R.id.tvStartSport);
            setViewInvisible(R.id.ll1);
        } else {
            setViewInvisible(R.id.tvStartSport);
            setViewVisible(R.id.ll1);
            SportBean sport;
            double sumDistance = 0;
            // tvNum shows the total distance of all records, while the detail fields below use
            // only the first record in the list.
            for (SportBean sport1 : sports) {
                sumDistance += sport1.getDistance();
            }

            sport = sports.get(0);

            // Distance unit 1 shows the stored value with the R.string.gl suffix; any other unit
            // converts it with Utils.kmToYL and uses the R.string.yl suffix.
            if (me.getDistanceUnit() == 1) {//公里
                setText(R.id.tvNum, Utils.getStrValue2(sumDistance));
                setText(R.id.tvDistance, Utils.getStrValue2(sport.getDistance()) + getString(R.string.gl));
            } else {
                setText(R.id.tvNum, Utils.getStrValue2(Utils.kmToYL(sumDistance)));
                setText(R.id.tvDistance, Utils.getStrValue2(Utils.kmToYL(sport.getDistance())) + getString(R.string.yl));
            }
            // Splits the use time in seconds into hours, minutes and seconds. For example, 3725
            // gives 1 hour, and the remaining 125 gives 2 minutes and 5 seconds. Hours appear only
            // when non-zero, so shorter times show as minutes:seconds.
            int time = sport.getUseTime();
            int houer = 0, min = 0;
            if (time >= 3600) {
                houer = time / 3600;
                time %= 3600;
            }
            if (time >= 60) {
                min = time / 60;
                time %= 60;
            }
            if (houer > 0) {
                setText(R.id.tvTime, Utils.getNewText(houer) + ":" + Utils.getNewText(min) + ":" + Utils.getNewText(time));
            } else {
                setText(R.id.tvTime, Utils.getNewText(min) + ":" + Utils.getNewText(time));
            }
            // Zero or negative speed shows 00'00"; otherwise the value is split by 60 into the
            // parts before ' and before ", so an integer value of 330 shows as 5'30".
            if (sport.getSpeed() <= 0) {
                setText(R.id.tvSpeed, "00'00\"");
            } else {
                setText(R.id.tvSpeed, sport.getSpeed() / 60 + "'" + sport.getSpeed() % 60 + "\"");
            }

            setText(R.id.tvHot, Utils.getStrValue2(sport.getCalorie()) + getString(R.string.qk));
        }

    }

    /**
     * Sport type chosen in resetTab, 1 for the first tab and so on; it stays 0 until a tab is
     * clicked and is sent as is to CountDownFragment.
     */
    private int mSportType = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.getLatLngMap:
                Intent intent = new Intent(getActivity(), MapActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl1:
            case R.id.ll1:
                gotoPager(SportsStaticsFragment.class, null);
                break;
            case R.id.ivGo:
                // Starting a sport checks GPS first; when it is off a dialog is shown instead, and
                // that dialog's second button starts the countdown anyway.
                if(!Utils.isOPenGPS(getActivity())) {
                    showGPSDetailInfo();
                    return;
                }
                Bundle b = new Bundle();
                b.putInt("key_base_bean", mSportType);
                gotoPager(CountDownFragment.class, b);
                break;
            case R.id.ivSetting://设置
                gotoPager(SportsSettingFragment.class, null);
                break;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop while the fragment is paused and restart in onResume.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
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

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map after initMap registers this fragment as its location source.
        mOnLocationChangedListener = onLocationChangedListener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
    }

    /**
     * Creates a new client on each call, configured for continuous high-accuracy fixes with
     * address data every 1000 * 100 = 100000 ms (100 seconds), with mock locations disabled.
     */
    private void startLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(this);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(1000 * 100);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
        mStartTime = System.currentTimeMillis();
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                // Only fixes arriving within 5 seconds of startLocation move the camera, zooming
                // to three levels below the maximum and centring on the fix; later fixes leave the
                // camera where it is.
                if (System.currentTimeMillis() - mStartTime < 5 * 1000) {
                    mAMap.moveCamera(CameraUpdateFactory.zoomTo(mAMap.getMaxZoomLevel() - 3));
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                }

                if (mOnLocationChangedListener != null) {
                    mOnLocationChangedListener.onLocationChanged(amapLocation);
                }
                // Coordinates are stored as strings under "lat" and "lon" and overwritten on each
                // successful fix.
                Preferences.getInstacne().setValues("lat", String.valueOf(amapLocation.getLatitude()));
                Preferences.getInstacne().setValues("lon", String.valueOf(amapLocation.getLongitude()));

                //获取天气
                ArrayList<CheryWeatherBean.DailyForecastBean> list = DataManager.getInstance().getCheryWeathers();
                // Weather is requested from the host only when the cached forecast list is empty,
                // and current weather only when it is missing or getTmp is empty; both casts
                // require the host activity to be HomeActivity.
                if (list == null || list.isEmpty()) {
                    ((HomeActivity) getActivity()).getWeather();
                }

                CurrentWeatherBean currentWeather = DataManager.getInstance().getCurrentWeather();
                if (currentWeather == null || TextUtils.isEmpty(currentWeather.getTmp())) {
                    ((HomeActivity) getActivity()).getCurrentWeather();
                }

            } else {
                // Non-zero error codes are only logged; the camera, listener and stored
                // coordinates are left unchanged.
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * The dialog is hosted by the child fragment manager. btn1 does nothing in this handler, while
     * btn2 opens CountDownFragment with the current sport type.
     */
    private void showGPSDetailInfo() {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_gps_detail_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                dialogFragment.setDialogViewsOnClickListener(view, R.id.btn1, R.id.btn2);
            }

            @Override
            public void onViewClick(int viewId) {
                switch (viewId) {
                    case R.id.btn1:
                        break;
                    case R.id.btn2:
                        Bundle b = new Bundle();
                        b.putInt("key_base_bean", mSportType);
                        gotoPager(CountDownFragment.class, b);
                        break;
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }
}
