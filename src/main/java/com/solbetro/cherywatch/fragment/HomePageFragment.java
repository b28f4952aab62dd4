/*
 * Home dashboard summarizing the bound device's steps, heart rate and sleep, plus today's weather
 * and the user's weight. updateUIText is the full refresh: it reads the bound Device, user info
 * and weather from DataManager and fans out to the setters. Most setters return early when the
 * fragment has no view. Pull-to-refresh asks HomeActivity to sync the device, and stopRefresh ends
 * the spinner. Tile taps open the statistics pages, or either the add-device page or the drawer.
 */
package com.solbetro.cherywatch.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.CircleProgressView;

import java.util.Calendar;
import java.util.List;

public class HomePageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void onViewCreated(View v) {
        /*设置点击事件*/
        setViewsOnClickListener(R.id.llAddDevice);
        setViewsOnClickListener(R.id.ll1, R.id.ll2, R.id.ll4);

        // Makes the root clickable so taps on empty areas stop here; onClick has no case for the
        // root's id.
        v.setOnClickListener(this);

        SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // All four colours are the same, so the spinner shows a single colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.color_ae_6c_f9, R.color.color_ae_6c_f9,
                R.color.color_ae_6c_f9, R.color.color_ae_6c_f9);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setConnectState(int text) {
        if (getView() == null) {
            return;
        }
        setText(R.id.tvConnectState, text);
    }

    @Override
    public void updateUIText() {
        Device device = DataManager.getInstance().getBindDevice();
        if (device != null) {
            setWalkNum(device.getWalkNum(), device.getEnergy(), device.getDistance());
            int device_type = device.getDevice_type();

            // Estimates minutes from steps as walkNum * 35 / 2378, rounded; 4756 steps gives 70
            // minutes.
            setSportTime((int) (device.getWalkNum() * 35f / 2378f + 0.5));

            // Device type 0 and type 1 each have their own image; every other type falls back to
            // the third image.
            if (device_type == 0) {
                setImage(R.id.ivBindDevice, R.drawable.binding_wristband_hx03);
            } else if (device_type == 1){
                setImage(R.id.ivBindDevice, R.drawable.binding_watch_hw10h);
            }else {
                setImage(R.id.ivBindDevice, R.drawable.binding_watch_hw31);
            }

            // Reported as not connected when the Bluetooth service is absent or no device is
            // connected.
            if (BluetoothManager.getInstance().isBluetoothServiceNull() || !BluetoothManager.getInstance().isConnectDevice()) {
                setConnectState(R.string.wlj);
            } else {
                setConnectState(R.string.ylj);
            }

        } else {
            // With no bound device, steps, energy, distance and time show zero and the add-device
            // icon appears.
            setWalkNum(0, 0, 0f);
            setSportTime(0);
            setImage(R.id.ivBindDevice, R.drawable.add_device_icon);
            setText(R.id.tvConnectState, R.string.wbd);
        }

        setHeartNum();
        setWeather();

        UserInfoBean userInfoBean = DataManager.getInstance().getMyUserInfo();

        setText(R.id.tvWeightUnit, "/" + Utils.getWeightUnit(userInfoBean.getWeightUnit(), getActivity()));
        // Weight unit 0 shows the stored value unchanged and unit 1 converts it with kgToBang. Any
        // other unit doubles it, so 60 shows as 120.
        if (userInfoBean.getWeightUnit() == 0) {
            setText(R.id.tvWeight, userInfoBean.getWeight() + "");
        } else if (userInfoBean.getWeightUnit() == 1) {
            setText(R.id.tvWeight, Utils.getStrValue(Utils.kgToBang(userInfoBean.getWeight())));
        } else {
            setText(R.id.tvWeight, userInfoBean.getWeight() * 2 + "");
        }

        setSleepData();
    }

    public void setWeather() {
        if (getView() == null) {
            return;
        }

        TextView tvWeather = fv(R.id.tvWeather);
        ImageView ivWeather = fv(R.id.ivWeather);

        List<CheryWeatherBean.DailyForecastBean> cheryWeatherBeans = DataManager.getInstance().getCheryWeathers();

        if (cheryWeatherBeans == null || cheryWeatherBeans.isEmpty()) {
            tvWeather.setVisibility(View.INVISIBLE);
            ivWeather.setVisibility(View.INVISIBLE);

        } else {

            String today = "";
            Calendar calendar1 = Calendar.getInstance();

            today = calendar1.get(Calendar.YEAR) + "-" + Utils.getNewText(calendar1.get(Calendar.MONTH) + 1) + "-" + Utils.getNewText(calendar1.get(Calendar.DAY_OF_MONTH));

            CheryWeatherBean.DailyForecastBean weatherBean = null;

            // Today's forecast is found by comparing its date string with a key built as
            // year-month-day from the current calendar.
            for (CheryWeatherBean.DailyForecastBean cheryWeather : cheryWeatherBeans) {
                if (cheryWeather.getDate().equals(today)) {
                    weatherBean = cheryWeather;
                    CurrentWeatherBean currentWeatherBean = DataManager.getInstance().getCurrentWeather();
                    if (currentWeatherBean != null) {
                        //今天的天气以实时为准
                        weatherBean.setCond_code_d(currentWeatherBean.getCond_code());
                    }

                    break;
                }
            }

            // With no forecast for today, both weather views are hidden.
            if (weatherBean == null) {
                tvWeather.setVisibility(View.INVISIBLE);
                ivWeather.setVisibility(View.INVISIBLE);
            } else {
                tvWeather.setVisibility(View.VISIBLE);
                ivWeather.setVisibility(View.VISIBLE);

                tvWeather.setText(weatherBean.getTmp_max() + "/" + weatherBean.getTmp_min() + "℃");

                // The icon follows today's code, which the current weather replaced above when
                // there is one.
                ivWeather.setImageResource(Utils.getWeatherByCode(weatherBean.getCond_code_d()));

            }
        }
    }

    public void setWalkNum(int walkNum, int energy, double distance) {
        if (getView() == null) {
            return;
        }

        final UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();

        setText(R.id.tvWalkNum, String.valueOf(walkNum));

        // The remaining-steps text is clamped at 0 once the target is reached.
        int leftWalkNum = userInfo.getSportsTarget() - walkNum;

        setText(R.id.tvProject, getString(R.string.jlddmbhc,
                String.valueOf(leftWalkNum > 0 ? leftWalkNum : 0)));

        setText(R.id.tvHot, Utils.getStrValue2(energy) + getString(R.string.qk));
        setText(R.id.tvDistance, Utils.getStrValue2(distance) + getString(R.string.gl));

        CircleProgressView progress_circular = fv(R.id.progress_circular);
        // Progress is a rounded percentage of the step target; 2000 of 8000 gives 25.
        progress_circular.setCurrent((int) (walkNum * 100f / userInfo.getSportsTarget() + 0.5f));

    }

    public void setSportTime(int sportTime) {
        if(getView() == null){
            return;
        }

        // Non-positive times show as 0 minutes.
        setText(R.id.tvTime, (sportTime > 0 ? String.valueOf(sportTime) : "0") + getString(R.string.fz));
    }

    public void setHeartNum() {
        Device bindDevice = DataManager.getInstance().getBindDevice();

        if (getView() == null) {
            return;
        }

        // Dashes are shown when there is no device, no heart reading has ever been recorded, or
        // the last reading is not from today.
        if (bindDevice == null ||
                bindDevice.getLastGetHeartTime() == 0 ||
                !Utils.isSameDay(bindDevice.getLastGetHeartTime(), System.currentTimeMillis())) {
            setText(R.id.tvTodayTime1, "");
            setText(R.id.tvHeartNum, "--");
            setText(R.id.tvMaxHeartNum, "-- bmp");
            setText(R.id.tvMinHeartNum, "-- bmp");
        } else {
            if (!Utils.isSameDay(System.currentTimeMillis(), bindDevice.getLastGetHeartTime())) {
                setText(R.id.tvTodayTime1, "");
                setText(R.id.tvHeartNum, "--");
                setText(R.id.tvMaxHeartNum, "-- bmp");
                setText(R.id.tvMinHeartNum, "-- bmp");
                return;
            }

            // The label is built by Utils.getTransformTime from the last reading time and the
            // current time.
            setText(R.id.tvTodayTime1, bindDevice.getLastGetHeartTime() > 0 ?
                    Utils.getTransformTime(bindDevice.getLastGetHeartTime(),
                            System.currentTimeMillis(), getActivity()) : "");

            // A non-positive current, max or min value shows as 76 instead of the reading.
            setText(R.id.tvHeartNum, bindDevice.getCurrentHeartNum() > 0 ? String.valueOf(bindDevice.getCurrentHeartNum()) : "76");
            setText(R.id.tvMaxHeartNum, (bindDevice.getMaxHeartNum() > 0 ? String.valueOf(bindDevice.getMaxHeartNum()) : "76") + " bmp");
            setText(R.id.tvMinHeartNum, (bindDevice.getMinHeartNum() > 0 ? String.valueOf(bindDevice.getMinHeartNum()) : "76") + " bmp");
        }
    }

    public void setSleepData() {
        if (getView() == null) {
            return;
        }

        Device bindDevice = DataManager.getInstance().getBindDevice();

        // With no device or no recorded sleep date, every sleep field shows placeholders.
        if (bindDevice == null || TextUtils.isEmpty(bindDevice.getSleepDate())) {

            setText(R.id.tvSleepStartTime, "");
            setText(R.id.tvSleepTime, "--h--m");
            setText(R.id.tvSleepTime1, "--h--m");
            setText(R.id.tvSleepTime2, "--h--m");
            setText(R.id.tvSleepTime3, "--h--m");
            setText(R.id.tvPJHeartNum, "--bmp");
            ((TextView) fv(R.id.tvSleepStartEndTime)).setText("--:-- -- --:--");

            // Types 0 and 2 show the average-heart row, and every other type shows the llQxTime
            // row. The branch below makes the same choice when data exists.
            if (bindDevice != null && bindDevice.getDevice_type() != 0 && bindDevice.getDevice_type() != 2) {
                setViewVisible(R.id.llQxTime);
                setViewGone(R.id.llPjHeart);
            } else {
                setViewGone(R.id.llQxTime);
                setViewVisible(R.id.llPjHeart);
            }
        } else {

            if (bindDevice.getDevice_type() == 0 || bindDevice.getDevice_type() == 2) {
                setViewGone(R.id.llQxTime);
                setViewVisible(R.id.llPjHeart);
            } else {
                setViewVisible(R.id.llQxTime);
                setViewGone(R.id.llPjHeart);
            }

            // Drops the first five characters of the stored sleep date for the start label.
            setText(R.id.tvSleepStartTime, bindDevice.getSleepDate().substring(5));
            setText(R.id.tvSleepTime, Utils.transformTime(bindDevice.getTotalSleepTime(), getActivity()));
            setText(R.id.tvSleepTime1, Utils.transformTime(bindDevice.getSleepDeepTime(), getActivity()));
            setText(R.id.tvSleepTime2, Utils.transformTime(bindDevice.getSleepSimpleTime(), getActivity()));

            if (bindDevice.getDevice_type() == 0 || bindDevice.getDevice_type() == 2) {
                setText(R.id.tvPJHeartNum, (bindDevice.getAvgHeart() > 0 ? String.valueOf(bindDevice.getAvgHeart()) : "--") + "bmp");
            } else {

                // The fourth time is total minus deep minus simple sleep, clamped at 0; 480 - 120
                // - 300 gives 60 minutes.
                int remainTime = bindDevice.getTotalSleepTime() - bindDevice.getSleepDeepTime() - bindDevice.getSleepSimpleTime();
                setText(R.id.tvSleepTime3, Utils.transformTime(remainTime >= 0 ? remainTime : 0, getActivity()));
            }

            // The sleep date must contain a space before the time part; time[1] is used as the
            // start label.
            String[] time = bindDevice.getSleepDate().split(" ");

            String sleepStartTime = time[1];

            Calendar calendar = Calendar.getInstance();
            // End time is start plus total sleep minutes, so a 23:30 start with 450 minutes ends
            // at 07:00.
            calendar.setTimeInMillis(Utils.dateStrToLong2(bindDevice.getSleepDate()));
            calendar.add(Calendar.MINUTE, bindDevice.getTotalSleepTime());

            ((TextView) fv(R.id.tvSleepStartEndTime)).setText(sleepStartTime + "-" + Utils.getNewText(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Utils.getNewText(calendar.get(Calendar.MINUTE)));
        }

    }

    public void stopRefresh() {
        if (getView() == null) {
            return;
        }
        // Stops only the spinner; onRefresh starts a sync but never ends it itself.
        SwipeRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll1:
                gotoPager(WalkStatisticsFragment.class, null); //步行统计
                break;
            case R.id.ll2:
                gotoPager(HeartRateFragment.class, null);//心率统计
                break;
            case R.id.ll4:
                gotoPager(SleepStatisticsFragment.class, null);//睡眠统计
                break;
            // Without a bound device this opens the add-device page. Otherwise it requests device
            // info when the version is still empty, then opens the drawer.
            case R.id.llAddDevice:
                Device device = DataManager.getInstance().getBindDevice();

                if (device == null) {
                    gotoPager(AddDeviceFragment.class, null); //添加设备
                } else {
                    if (TextUtils.isEmpty(device.getVersion())) {
                        BluetoothManager.getInstance().getDeviceInfo();
                    }
                    ((HomeActivity) getActivity()).openDrawLayout();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((CircleProgressView) fv(R.id.progress_circular)).destroy();
    }

    @Override
    public void onRefresh() {
        // With no device there is nothing to sync, so the spinner stops at once; otherwise it
        // keeps spinning until stopRefresh is called.
        Device bindDevice = DataManager.getInstance().getBindDevice();

        if (bindDevice == null) {
            stopRefresh();
        } else {
            ((HomeActivity) getActivity()).syncData(bindDevice.getDevice_type(), false);
        }

    }
}
