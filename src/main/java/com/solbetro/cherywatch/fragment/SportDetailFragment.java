/*
 * Shows one finished workout and, when it has no picture yet, uploads it. onViewCreated takes the
 * SportBean from DataManager, or from the saved state on recreation, before initMap and the text
 * setup read it. initMap parses the stored GPS track JSON into segments, draws each as a polyline,
 * and marks the start and end. It fills the date, time range, duration, pace, distance, calories
 * and goal bar from the bean. If the bean has no picture, a map screenshot is taken a second
 * later, saved as JPEG and sent with the record; the server's reply is put first in the locally
 * saved sport list.
 */
package com.solbetro.cherywatch.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 运动详细界面
 */

public class SportDetailFragment extends BaseFragment implements
        LocationSource, AMapLocationListener {
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Polyline of the segment being drawn. initMap sets it back to null after each segment, so the
     * next segment gets a new line instead of replacing this one's points.
     */
    private Polyline trackLine = null;
    /**
     * Created by the first onResume and restarted on later ones; onDestroy stops and releases it.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * The workout on display; onSaveInstanceState stores it under the key "sport_detail" that
     * onViewCreated reads back.
     */
    private SportBean mSportDetail;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sport_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The bean is taken once from the shared holder and the slot is cleared; a recreated view
        // takes it back from the saved state. initMap and the UI code below both assume
        // mSportDetail is non-null.
        if (savedInstanceState != null) {
            mSportDetail = (SportBean) savedInstanceState.getSerializable("sport_detail");
        } else {
            mSportDetail = (SportBean) DataManager.getInstance().getObject();
            DataManager.getInstance().setObject(null);
        }
        mMapView = view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        initMap();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onViewCreated(View inflatedView) {
        // Sport types other than 1 to 5 fall back to the same title as type 1 in
        // getTitleIdBySportType.
        setText(R.id.tvTitle, getTitleIdBySportType(mSportDetail.getSportType()));
        // The icon is looked up by resource name, so sport type 3 resolves the drawable
        // "yundong_icon_3".
        setImage(R.id.ivSportFinish, getResources().getIdentifier("yundong_icon_" + mSportDetail.getSportType(),
                "drawable", getActivity().getPackageName()));
        TextView tvDate = inflatedView.findViewById(R.id.tvDate);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mSportDetail.getStartTime());
        // Calendar months start at 0, so one is added before the month is shown.
        tvDate.setText("" + c.get(Calendar.YEAR) + "-" + Utils.getNewText(c.get(Calendar.MONTH) + 1) + "-" + Utils.getNewText(c.get(Calendar.DAY_OF_MONTH)));
        TextView tvType = inflatedView.findViewById(R.id.tvSport);
        tvType.setText(getTitleIdBySportType(mSportDetail.getSportType()));

        TextView tvTime = inflatedView.findViewById(R.id.tvTime);
        // The start hour and minute must be read before the next line moves the same Calendar to
        // the end time.
        String startTime = Utils.getNewText(c.get(Calendar.HOUR_OF_DAY)) + ":" + Utils.getNewText(c.get(Calendar.MINUTE));
        c.setTimeInMillis(mSportDetail.getEndTime());
        String endTime = Utils.getNewText(c.get(Calendar.HOUR_OF_DAY)) + ":" + Utils.getNewText(c.get(Calendar.MINUTE));
        tvTime.setText(startTime + "   --   " + endTime);
        setViewGone(R.id.llHeart);
        // Used time is in seconds; 3725 gives hour 1, then 125 gives min 2, leaving second 5, and
        // the h:m:s branch is chosen.
        int time = mSportDetail.getUseTime();
        int min = 0, second = 0, hour = 0;
        // Splits the seconds into h:m:s; exactly 3600 gives 1 hour and exactly 60 gives 1 minute.
        if (time >= 3600) {
            hour = time / 3600;
            time = time % 3600;
        }
        if (time >= 60) {
            min = time / 60;
            time = time % 60;
        }
        second = time;
        boolean showsHours = false;
        if (hour > 0) {
            showsHours = true;
            setText(R.id.tvSportTime, Utils.getNewText(hour) + ":" + Utils.getNewText(min) + ":" + Utils.getNewText(second));
        }
        if (!showsHours) {
            setText(R.id.tvSportTime, Utils.getNewText(min) + ":" + Utils.getNewText(second));
        }
        if (mSportDetail.getSpeed() <= 0) {
            // A zero or negative pace is shown as a fixed all-zero value instead of being split
            // into minutes and seconds.
            setText(R.id.tvSpeed, "00'00\"");
        } else {
            // Speed is taken as seconds per distance unit: 345 gives 5'45". The seconds are not
            // padded, so 305 gives 5'5".
            int paceMinutes = mSportDetail.getSpeed();
            paceMinutes = paceMinutes / 60;
            int paceSeconds = mSportDetail.getSpeed() % 60;

            setText(R.id.tvSpeed, "" + paceMinutes + "'" + paceSeconds + "\"");
        }
        UserInfoBean userInfoBean = DataManager.getInstance().getMyUserInfo();

        setText(R.id.tvDistanceUnit, Utils.getDistanceUnit1(userInfoBean.getDistanceUnit(), getActivity()));
        // Unit 1 shows the stored distances as they are; any other unit converts them with kmToYL,
        // so stored values are in kilometres.
        if (userInfoBean.getDistanceUnit() == 1) {
            setText(R.id.tvTargetDistance, Utils.getStrValue(mSportDetail.getTargetDistance()));
            setText(R.id.tvDistance, "" + Utils.getStrValue2(mSportDetail.getDistance()) + getString(R.string.gl));
        } else {

            setText(R.id.tvDistance, "" + Utils.getStrValue2(Utils.kmToYL(mSportDetail.getDistance())) + getString(R.string.yl));
            setText(R.id.tvTargetDistance, Utils.getStrValue(Utils.kmToYL(mSportDetail.getTargetDistance())));
        }
        setText(R.id.tvHot, "" + Utils.getStrValue2(mSportDetail.getCalorie()) + getString(R.string.qk));
        // Percent of the target, rounded by adding 0.5 before the int cast: 2.345 of 5 gives 46.9
        // + 0.5 = 47.4, shown as 47. Anything above 100 is capped next.
        int progress = (int) (mSportDetail.getDistance() * 100 / mSportDetail.getTargetDistance() + 0.5);
        if (progress > 100) {
            progress = 100;
        }
        SeekBar watchProgress = inflatedView.findViewById(R.id.distanceBar);
        // The bar only displays progress; disabling it stops the user from dragging the thumb,
        // which becomes the sport icon.
        watchProgress.setEnabled(false);

        int iconId = getResources().getIdentifier("yundong_icon_" + mSportDetail.getSportType(),
                "drawable", getActivity().getPackageName());
        watchProgress.setThumb(getResources().getDrawable(iconId));
        watchProgress.setProgress(progress);

    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Runs its setup once; a later call with mAMap already set does nothing.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            mAMap.setLocationSource(this);
            uiSettings.setMyLocationButtonEnabled(false);
            // The map's location layer uses this fragment as its LocationSource and a custom icon
            // with a transparent accuracy circle.
            mAMap.setMyLocationEnabled(true);
            mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.myLocationIcon(null);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_d_1));
            mAMap.setMyLocationStyle(myLocationStyle);
            // Tracks are drawn only when the bean holds track JSON; the screenshot and upload
            // below also happen only in that case.
            if (mSportDetail.getSportTrack() != null && !mSportDetail.getSportTrack().isEmpty()) {
                //解析本地轨迹，放进list里面
                if (TextUtils.isEmpty(mSportDetail.getSportTrack())) {
                    return;
                }
                Gson gson = new Gson();
                ArrayList<ArrayList<double[]>> sportTackLocal;
                // The track is read first as a list of segments, each a list of [lat, lng] pairs;
                // if that parse fails, the JSON is read as one segment and wrapped as a one-item
                // list.
                try {
                    sportTackLocal = gson.fromJson(mSportDetail.getSportTrack(), new TypeToken<ArrayList<ArrayList<double[]>>>() {
                    }.getType());
                } catch (Exception e) {
                    sportTackLocal = new ArrayList<>();
                    sportTackLocal.add(gson.fromJson(mSportDetail.getSportTrack(), new TypeToken<ArrayList<double[]>>() {
                    }.getType()));
                }


                //设置地图轨迹
                mAMap.moveCamera(CameraUpdateFactory.zoomTo(mAMap.getMaxZoomLevel() - 3));
                // Reused for every segment: filled with its points, drawn, then cleared at the end
                // of the loop.
                ArrayList<LatLng> locationList = new ArrayList<>();
                LatLng temLatLng;

                // Counts segments so that the first gets the start marker and the last gets the
                // end marker.
                int index = 0;
                //首位标记
                View startEndView = LayoutInflater.from(getActivity()).inflate(R.layout.track_start_end, null);
                // With one segment, both the start and the end marker go on that segment's first
                // and last points.
                for (ArrayList<double[]> sportTrack : sportTackLocal) {
                    //解析gps
                    for (double[] gpsSuccess : sportTrack) {
                        temLatLng = new LatLng(gpsSuccess[0], gpsSuccess[1]);
                        locationList.add(temLatLng);
                    }
                    //添加线
                    addPolyline(locationList);
                    // An empty first or last segment gets no marker.
                    if (index++ == 0 && !sportTrack.isEmpty()) {
                        //移动地图到开始地点
                        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(sportTrack.get(0)[0], sportTrack.get(0)[1])));
                        // The detached marker view is measured and laid out inside
                        // convertViewToBitmap; without that it would have no size to draw.
                        Bitmap startBitmap = convertViewToBitmap(startEndView);
                        MarkerOptions startMaker = new MarkerOptions().position(locationList.get(0))
                                .draggable(true).icon(BitmapDescriptorFactory.fromBitmap(startBitmap));
                        mAMap.addMarker(startMaker);
                    }
                    // After the post-increment above, index equals the segment count only on the
                    // last pass.
                    if (index == sportTackLocal.size() && !locationList.isEmpty()) {
                        ((ImageView) startEndView.findViewById(R.id.iv)).setImageResource(R.drawable.gps_2);
                        ((TextView) startEndView.findViewById(R.id.tv)).setText(getString(R.string.end));
                        Bitmap endBitmap = convertViewToBitmap(startEndView);
                        MarkerOptions endMaker = new MarkerOptions().position(locationList.get(locationList.size() - 1))
                                .draggable(true).icon(BitmapDescriptorFactory.fromBitmap(endBitmap));
                        mAMap.addMarker(endMaker);
                    }
                    locationList.clear();
                    // Clearing the line reference makes addPolyline create a new polyline for the
                    // next segment.
                    trackLine = null;
                }
                sportTackLocal.clear();
                //如果详情没有图片
                //1秒后查询地图的截图
                if (TextUtils.isEmpty(mSportDetail.getSportPic())) {
                    // The one-second delay gives the map time to draw the track before the
                    // screenshot.
                    mMapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A page left within the second has no map or activity any more.
                            if (isAdded()) {
                                shotMap();
                            }
                        }
                    }, 1000);

                }

            }
        }

    }

    private void shotMap() {
        // The two-argument callback does the work; the one-argument form is left empty.
        mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                File f = null;
                // A null bitmap skips the file, and the record is still uploaded with a null file.
                if (null != bitmap) {
                    // The JPEG is named after the start time in milliseconds, so 1500000000000
                    // gives "1500000000000.jpg".
                    f = new File(Utils.saveJpegByFileName(bitmap, mSportDetail.getStartTime() + ".jpg", getActivity()));
                }
                uploadSport(f);
            }
        });
    }

    /**
     * 上传运动数据
     */
    private void uploadSport(File f) {


        // Sends the user's access token, the screenshot file and the workout; onNext runs only on
        // success.
        HttpMethods.getInstance().upload_training_data(DataManager.getInstance().getMyUserInfo().getAccess_token(),
                f, mSportDetail,
                new ProgressSubscriber<SportBean>(new SubscriberOnNextListener<SportBean>() {
                    @Override
                    public void onNext(SportBean response, String message) {
                        //上传成功
                        ArrayList<SportBean> sports = DataManager.getInstance().getSports();
                        if (sports == null) {
                            // A null saved list is treated as empty, so the first record still
                            // gets stored.
                            sports = new ArrayList<>();
                        }
                        //运动记录存本地
                        sports.add(0, response);
                        DataManager.getInstance().saveSports(sports);
                    }
                }, getActivity(), (BaseActivity) getActivity()));
    }

    /**
     * 添加轨迹
     */
    private void addPolyline(ArrayList<LatLng> list) {
        // A segment with fewer than two points draws no line, though its markers may still be
        // added.
        if (list.size() < 2) {
            return;
        }
        // A new polyline is added only when none is held; otherwise the existing line's points are
        // replaced.
        if (trackLine == null) {
            PolylineOptions mOptions = new PolylineOptions();
            mOptions.width(10).geodesic(true).color(getResources().getColor(R.color.color_ae_6c_f9))
                    .setPoints(list);
            trackLine = mAMap.addPolyline(mOptions);
        } else {
            trackLine.setPoints(list);
        }

    }

    private String getTitleIdBySportType(int sportType) {
        int titleId = R.string.pb;
        // Maps sport types 1 to 5 to their title strings; the default already set covers any other
        // type.
        switch (sportType) {
            case 1:
                titleId = R.string.pb;
                break;
            case 2:
                titleId = R.string.pbj;
                break;
            case 3:
                titleId = R.string.bx;
                break;
            case 4:
                titleId = R.string.ds;
                break;
            case 5:
                titleId = R.string.qx_2;
                break;
        }
        return getString(titleId);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    /**
     * Sets up continuous high-accuracy updates every 3000 ms, with address lookup and mock
     * locations turned off. Results go only to onLocationChanged.
     */
    private void startLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(3000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume builds and starts the client; later resumes restart the one already
        // built.
        if (mLocationClient == null) {
            startLocation();
        } else {
            mLocationClient.startLocation();
        }
        // The MapView needs each lifecycle call forwarded; the null check covers lifecycle calls
        // made before onViewCreated has found the view.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * 同步MapView生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * 同步MapView生命周期
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sport_detail", mSportDetail);
        if (mMapView != null) {
            // The map saves its own state into the same bundle that mMapView.onCreate receives on
            // recreation.
            mMapView.onSaveInstanceState(outState);
        }

    }

    /**
     * 同步MapView生命周期，并停止定位
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            // The location client is stopped and released inside the same check as the map view.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // AMap reports success with error code 0; only other codes are logged, and good fixes are
        // ignored.
        if (amapLocation != null && amapLocation.getErrorCode() != 0) {
            String errText = "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo();
            Log.e("AmapError", errText);
        }
    }

    /**
     * 将一个view改成位图
     */
    public Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the view take its natural size, and layout then fixes that size
        // before the drawing cache is built.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
