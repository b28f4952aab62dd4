/*
 * Keeps one shared controller for the connected watch: it holds the BLE service, the list of GATT
 * characteristics found on the watch, and the device type. The device type, 0, 1 or 2, selects
 * which protocol each command uses. For types 0 and 2 most commands are built as hex strings from
 * a fixed header plus field bytes; type 1 mostly takes ready-made frames from CheryBleConstants.
 * Each frame is set as the value of the write characteristic and sent through
 * BluetoothLeService.writeCharacteristic. displayGattServices must run after connecting, because
 * it records the type and fills the characteristic list. Every sending method returns early while
 * that list is null or empty, and both disconnect methods set it back to null.
 */
package com.solbetro.cherywatch.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.net.ParseException;
import android.util.Log;

import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.bean.CheryAlarmBean;
import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bean.WeatherBean;
import com.solbetro.cherywatch.dfu.download.Constant;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.CheryBleConstants;
import com.solbetro.cherywatch.utils.CheryConstant;
import com.solbetro.cherywatch.utils.MD5Util;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BluetoothManager {

    private static final String TAG = "BluetoothManager";
    /**
     * Created on the first getInstance call and then reused, so service, characteristics and
     * device type are shared by every caller.
     */
    private static BluetoothManager mBluetoothManager;
    /**
     * Set through setService. getBluetoothAdapter, connectDevice, disConnectDevice and
     * isConnectDevice check it for null; the sending methods call it directly.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Holds only the characteristics whose UUID appears in the current device type's list, as
     * collected by displayGattServices. A null or empty list makes every sending method do
     * nothing, so it also works as the "discovered and usable" flag.
     */
    private ArrayList<BluetoothGattCharacteristic> mGattCharacteristicList;
    /**
     * Selects the protocol branch in every command. It stays 0 until displayGattServices assigns
     * it. In getGattCharacteristic any value other than 0 or 1 falls through to the type-2 write
     * UUID.
     */
    private int mDeviceType;

    /**
     * Time in milliseconds of the last messagePush call that got past the two-second throttle.
     */
    private long mLastMessageTime;

    /**
     * The lock is taken on the TAG string constant, and only while no instance exists yet.
     */
    public static BluetoothManager getInstance() {
        if (mBluetoothManager == null) {
            synchronized (TAG) {
                if (mBluetoothManager == null) {
                    mBluetoothManager = new BluetoothManager();
                }
            }
        }
        return mBluetoothManager;
    }

    private BluetoothManager() {
    }

    /**
     * Every write, read and notification request in this class goes through the service stored
     * here.
     */
    public void setService(BluetoothLeService bluetoothLeService) {
        this.mBluetoothLeService = bluetoothLeService;
    }

    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }

    /**
     * Replaces the list wholesale; displayGattServices builds and assigns its own list instead of
     * calling this.
     */
    public void setGattCharacteristicList(ArrayList<BluetoothGattCharacteristic> characteristicList) {
        this.mGattCharacteristicList = characteristicList;
    }

    /**
     * 获取写入用的特征
     */
    public BluetoothGattCharacteristic getGattCharacteristic() {
        // The write UUID depends on the type: index 0 of the type-0 list, index 2 of the watch
        // list, or index 0 of the type-2 list. The scan returns the first characteristic whose
        // UUID string matches, or null if none does. Callers call this twice per send, once for
        // setValue and once for writeCharacteristic. Both calls scan the same unchanged list and
        // return the same object, so the value just set is the one written.
        String uuid = "";
        if (mDeviceType == 0) {
            uuid = CheryConstant.DEVICE_0_GATT_CHARACTERISTIC.get(0);
        } else if (mDeviceType == 1) {
            uuid = CheryConstant.WATCH_DEVICE_CHERY.get(2);
        } else {
            uuid = CheryConstant.DEVICE_2_GATT_CHARACTERISTIC.get(0);
        }
        BluetoothGattCharacteristic gattCharacteristic = null;
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mGattCharacteristicList) {
            if (bluetoothGattCharacteristic.getUuid().toString().equals(uuid)) {
                gattCharacteristic = bluetoothGattCharacteristic;
                break;
            }
        }
        return gattCharacteristic;
    }

    /**
     * 获取读取步数的特征
     */
    public BluetoothGattCharacteristic getReadWalkGattCharacteristic() {
        // Linear scan for a fixed UUID string, returning null when the watch did not expose it.
        // getWalkNum uses it for type 1.
        String uuid = "0000fee1-0000-1000-8000-00805f9b34fb";
        BluetoothGattCharacteristic gattCharacteristic = null;
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mGattCharacteristicList) {
            if (bluetoothGattCharacteristic.getUuid().toString().equals(uuid)) {
                gattCharacteristic = bluetoothGattCharacteristic;
                break;
            }
        }
        return gattCharacteristic;
    }

    /**
     * 电量
     */
    public BluetoothGattCharacteristic getReadBatteryGattCharacteristic() {
        // Same linear lookup as the step characteristic, keyed on a different fixed UUID string;
        // returns null when absent.
        String uuid = "00002a19-0000-1000-8000-00805f9b34fb";
        BluetoothGattCharacteristic gattCharacteristic = null;
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mGattCharacteristicList) {
            if (bluetoothGattCharacteristic.getUuid().toString().equals(uuid)) {
                gattCharacteristic = bluetoothGattCharacteristic;
                break;
            }
        }
        return gattCharacteristic;
    }

    public BluetoothGattCharacteristic getReadVersionGattCharacteristic() {
        // Same lookup pattern again; the comparison is on the lower-case string form of the UUID.
        String uuid = "00002a28-0000-1000-8000-00805f9b34fb";
        BluetoothGattCharacteristic gattCharacteristic = null;
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mGattCharacteristicList) {
            if (bluetoothGattCharacteristic.getUuid().toString().equals(uuid)) {
                gattCharacteristic = bluetoothGattCharacteristic;
                break;
            }
        }
        return gattCharacteristic;
    }

    /**
     * Returns null rather than failing when no service has been set.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (mBluetoothLeService != null) {
            return mBluetoothLeService.getBluetoothAdapter();
        } else {
            return null;
        }
    }

    /**
     * Silently does nothing when the service has not been set yet.
     */
    public void connectDevice(String address) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(address);
        }
    }

    /**
     * Clearing the list makes all later commands return early until displayGattServices runs
     * again.
     */
    public void disConnectDevice() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
        }
        mGattCharacteristicList = null;
    }

    /**
     * Same as disConnectDevice, but closes through the service's DFU path.
     */
    public void disConnectDfuDevice() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.closeDfu();
        }
        mGattCharacteristicList = null;
    }
    /**
     * Reports false when no service is set; otherwise the service decides.
     */
    public boolean isConnectDevice() {
        if (mBluetoothLeService != null) {
            return mBluetoothLeService.isConnect();
        }
        return false;
    }

    /**
     * 蓝牙连接后台service是否为空
     */
    public boolean isBluetoothServiceNull() {
        return mBluetoothLeService == null;
    }

    /**
     * 设置用户信息
     *
     * @param height 身高
     * @param weight 体重
     * @param age    年龄
     * @param sex    性别
     */
    private void setDeviceInfo(int height, int weight, int age, int sex) {
        // Each field goes through getNewHexString, so its width follows its value. Worked example
        // for type 0 with height 170, weight 65, age 30 and sex 1: "073100" + "aa" + "41" + "1e" +
        // "01" gives bytes 07 31 00 aa 41 1e 01. A height above 255 would widen that field to two
        // bytes.
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (mDeviceType == 0) {
            builder.append("073100");
            builder.append(getNewHexString(height));
            builder.append(getNewHexString(weight));
            builder.append(getNewHexString(age));
            builder.append(getNewHexString(sex));
        } else if (mDeviceType == 1) {
            builder.append("feea100912");
            builder.append(getNewHexString(height));
            builder.append(getNewHexString(weight));
            builder.append(getNewHexString(age));
            // Type 1 inverts the flag: 0 becomes 1 and any other value becomes 0. syncData passes
            // 1 for gender "0", so a type-1 watch receives 0 for gender "0" and 1 for anything
            // else.
            builder.append(getNewHexString(sex != 0 ? 0 : 1));
        } else if (mDeviceType == 2) {
            builder.append("075100");
            builder.append(getNewHexString(height));
            builder.append(getNewHexString(weight));
            builder.append(getNewHexString(age));
            builder.append(getNewHexString(sex));
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置设备参数
     *
     * @param sportTarget 运动参数
     */
    public void setDeviceParams(SportTarget sportTarget, Device device, UserInfoBean infoBean) {
        // Types 0 and 2 send the same field sequence under different headers; type 1 sends
        // nothing. Most fields are one byte per getNewHexString. The sports target goes through
        // getNewHexString2 and always takes four bytes, so 10000 becomes "00002710". The 24-hour
        // and Chinese-language flags are read from the phone at send time as 1 or 0.
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (device == null || infoBean == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (mDeviceType == 0) {
            builder.append("133101");
            builder.append(getNewHexString(device.getScreenOutTime()));
            builder.append(getNewHexString2(infoBean.getSportsTarget()));
            builder.append(getNewHexString(device.getHandSwitch()));
            builder.append(getNewHexString(sportTarget.getSportMaxHeartRemind()));
            builder.append(getNewHexString(device.getShakeLevel()));
            builder.append(getNewHexString(device.getLossProfFunction()));
            builder.append(getNewHexString(infoBean.getDistanceUnit()));
            builder.append(getNewHexString(Utils.is24HourFormat(BaseApplication.getAppContext()) ? 1 : 0));
            builder.append(getNewHexString(Utils.isZh(BaseApplication.getAppContext()) ? 1 : 0));
            builder.append(getNewHexString(sportTarget.getHeartSwitch()));
            builder.append(getNewHexString(device.getDisplayMode()));
            builder.append(getNewHexString(device.getLuminance()));
            builder.append(getNewHexString(device.getFindPhoneFunction()));
            byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());

        } else if (mDeviceType == 2) {
            // Identical to the type-0 branch except for the header, so field order changes must be
            // made in both branches.
            builder.append("135101");
            builder.append(getNewHexString(device.getScreenOutTime()));
            builder.append(getNewHexString2(infoBean.getSportsTarget()));
            builder.append(getNewHexString(device.getHandSwitch()));
            builder.append(getNewHexString(sportTarget.getSportMaxHeartRemind()));
            builder.append(getNewHexString(device.getShakeLevel()));
            builder.append(getNewHexString(device.getLossProfFunction()));
            builder.append(getNewHexString(infoBean.getDistanceUnit()));
            builder.append(getNewHexString(Utils.is24HourFormat(BaseApplication.getAppContext()) ? 1 : 0));
            builder.append(getNewHexString(Utils.isZh(BaseApplication.getAppContext()) ? 1 : 0));
            builder.append(getNewHexString(sportTarget.getHeartSwitch()));
            builder.append(getNewHexString(device.getDisplayMode()));
            builder.append(getNewHexString(device.getLuminance()));
            builder.append(getNewHexString(device.getFindPhoneFunction()));
            byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());

        }
    }

    /**
     * The user-info frame is sent before the bound-device check, so it goes out even when no
     * device is bound. Every later step only sends for type 1. For types 0 and 2 the method
     * therefore sends just the user info and then only sleeps. Each step overwrites the value of
     * the same write characteristic, and the pauses separate these writes.
     */
    public void syncData() {
        // This blocks for over 16 seconds in total through the sleeps, so it must not run on the
        // main thread. Any exception ends the sequence, logged, and skips the remaining steps.
        try {
            UserInfoBean userInfoBean = DataManager.getInstance().getMyUserInfo();
            if (userInfoBean != null) {
                //同步用户信息
                setDeviceInfo(userInfoBean.getHeight(), userInfoBean.getWeight(),
                        userInfoBean.getAge(), "0".equals(userInfoBean.getGender()) ? 1 : 0);
            }
            if (DataManager.getInstance().getBindDevice() == null) {
                return;
            }
            Thread.sleep(300);
            //同步时间
            setCurrentTime();
            Thread.sleep(300);
            //获取电量
            getBattery();
            Thread.sleep(300);
            //获取手表版本号
            getVersion();
            Thread.sleep(300);
            //心率开关
            getHeartRateSwitch();
            Thread.sleep(300);
            //提醒吃药
            getTakePill();
            Thread.sleep(800);
            //久坐提醒
            getSedentaryReminder();
            Thread.sleep(300);
            //手掌亮屏
            getHandLight();
            Thread.sleep(300);
            //喝水提醒
            drinkingRemain();
            Thread.sleep(300);
            //闹钟提醒
            getAlarmClock();
            Thread.sleep(300);
            //远程拍照
            getRemoteStatus();
            Thread.sleep(500);
            //当天总步数
            getStepNumber();
            Thread.sleep(2000);
            //获取心率
            getHeartRate();
            Thread.sleep(3000);
            //获取睡眠数据
            getSleepData();
            Thread.sleep(3000);
            //获取轨迹
            byte[] mGpsXyzVersion = new byte[4];
            getMovementData(mGpsXyzVersion, 0);
            Thread.sleep(6000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 手掌亮屏
     *
     * @param type 开关
     */
    public void setHandSwitch(int type) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // Type 1 only. The frame is built once just for the byte log and then built again with the
        // same arguments for sending.
        byte[] data = CheryBleConstants.handLight(type, 0, 0, 24, 0);
        for (int i = 0; i < data.length; i++) {
            Log.e("fjh", String.format("0x%02x", data[i]) + "手表亮屏");
        }
        getGattCharacteristic().setValue(CheryBleConstants.handLight(type, 0, 0, 24, 0));
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 同步运动目标参数
     *
     * @param step 运动目标
     */
    public void setWalkTarget(int step) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // The step goal always takes four bytes through getNewHexString2: 8000 becomes "00001f40",
        // so the frame is "feea100916" followed by those four bytes.
        byte[] bytes = BluetoothUtils.getHexBytes("feea100916" + getNewHexString2(step));
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置手表表盘样式
     *
     * @param type 表盘索引
     */
    public void setWatchStyle(int type) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // Each byte of the dial frame is logged with its index before the write.
        byte[] data = CheryBleConstants.dialSetting(type);
        for (int i = 0; i < data.length; i++) {
            Log.e("fjh", String.format("0x%02x", data[i]) + "===" + i);
        }
        getGattCharacteristic().setValue(data);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置手表语言
     *
     * @param type 语言
     */
    public void setLanguage(int type) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // The language value is a single byte as long as it is at most 255, because
        // getNewHexString sizes the field by value.
        byte[] bytes = BluetoothUtils.getHexBytes("feea10061b" + getNewHexString(type));
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    public void setWatchVersion() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // A fixed frame with no parameters; only type 1 sends it.
        byte[] bytes = BluetoothUtils.getHexBytes("feea10061e01");
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());

    }

    public void getWatchVersion() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // A fixed query frame with no parameters, sent only for type 1.
        byte[] bytes = BluetoothUtils.getHexBytes("feea10052e");
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置手表距离单位
     *
     * @param type 单位
     */
    public void setUnit(int type) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // Same layout as setLanguage: a fixed five-byte header and a one-byte value.
        byte[] bytes = BluetoothUtils.getHexBytes("feea10061a" + getNewHexString(type));
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置手表喝水提醒
     *
     * @param type 开关
     */
    public void setDrinkRemindSwitch(int type) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // Only the switch value comes from the caller; the other six arguments are fixed
        // constants.
        byte[] data = CheryBleConstants.drinkWater(type, 9, 0, 23, 0, 2, 30);
        getGattCharacteristic().setValue(data);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置24小时制或12小时制
     */
    private void setTimeType() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // The phone's current 12/24-hour setting is sent as 1 for 24-hour and 0 otherwise.
        byte[] bytes = BluetoothUtils.getHexBytes("feea100617" + getNewHexString(Utils.is24HourFormat(BaseApplication.getAppContext()) ? 1 : 0));
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置当前时间
     */
    private void setTime() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Types 0 and 2 send calendar fields in local time. Month is 1-based after adding 1 to
        // Calendar.MONTH. The year takes two bytes through getNewHexString, and every other field
        // takes one.
        if (mDeviceType == 0) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            builder.append("0a3102");
            builder.append(getNewHexString(year));
            builder.append(getNewHexString(month));
            builder.append(getNewHexString(day));
            builder.append(getNewHexString(hour));
            builder.append(getNewHexString(min));
            builder.append(getNewHexString(sec));

        } else if (mDeviceType == 1) {
            builder.append("feea100a");
            builder.append("31");
            // Seconds since the epoch are cast to int and hex-encoded. Any value from 0x10000000
            // up fills eight digits, which is four bytes, between "31" and "08".
            builder.append(getNewHexString((int) (System.currentTimeMillis() / 1000)));
            builder.append("08");
        } else if (mDeviceType == 2) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            builder.append("0a5102");
            builder.append(getNewHexString(year));
            builder.append(getNewHexString(month));
            builder.append(getNewHexString(day));
            builder.append(getNewHexString(hour));
            builder.append(getNewHexString(min));
            builder.append(getNewHexString(sec));
        }

        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 设置久坐提醒
     *
     * @param hourStart 开始小时
     * @param minStart  开始分钟
     * @param hourEnd   结束小时
     * @param minEnd    结束分钟
     * @param gap       间隔
     */
    public void setLongTimeSitRemind(int hourStart, int minStart, int hourEnd, int minEnd, int gap) {
        // Type 1 leaves out the gap byte; types 0 and 2 append it after the end time.
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (mDeviceType == 0) {
            builder.append("083103");
            builder.append(getNewHexString(hourStart));
            builder.append(getNewHexString(minStart));
            builder.append(getNewHexString(hourEnd));
            builder.append(getNewHexString(minEnd));
            builder.append(getNewHexString(gap));
        } else if (mDeviceType == 1) {
            builder.append("feea100973");
            builder.append(getNewHexString(hourStart));
            builder.append(getNewHexString(minStart));
            builder.append(getNewHexString(hourEnd));
            builder.append(getNewHexString(minEnd));
        } else if (mDeviceType == 2) {
            builder.append("085103");
            builder.append(getNewHexString(hourStart));
            builder.append(getNewHexString(minStart));
            builder.append(getNewHexString(hourEnd));
            builder.append(getNewHexString(minEnd));
            builder.append(getNewHexString(gap));
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 久坐提醒的开关
     *
     * @param state 开关
     */
    public void setSitTimeSwitch(int state) {
        // Only type 1 has a switch frame; for other types the call does nothing.
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            getGattCharacteristic().setValue(CheryBleConstants.sedentaryReminder(state));
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 设置事件提醒
     *
     * @param alarmNo      闹钟序号
     * @param remindRepeat 提醒重复
     * @param hour         小时
     * @param min          分钟
     * @param type         类型
     * @param state        是否开启
     */
    public void setAlarm(int alarmNo, int remindRepeat, int hour, int min, int type, boolean state) {
        Log.e("fjh", alarmNo + "====alarmNo执行几次");
        Log.e("fjh", "remindRepeat" + remindRepeat);
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        //每次设置都保存一份集合在本地，方便修改
        CheryAlarmBean cheryAlarmBean = new CheryAlarmBean(alarmNo, state ? 1 : 0, remindRepeat, hour, min);
        // The local alarm cache in BaseApplication is updated for every device type before
        // anything is sent. An entry with the same alarm id is removed and the new bean inserted
        // at that entry's position; with no match the bean is appended. An empty or null cache is
        // replaced by a new one-element list.
        List<CheryAlarmBean> cheryBean = BaseApplication.getBaseApplication().getCheryBean();
        if (cheryBean != null && cheryBean.size() > 0) {

            int index = -1;
            int mAlarmId = cheryAlarmBean.getAlarmId();
            for (int i = 0; i < cheryBean.size(); i++) {
                if (mAlarmId == cheryBean.get(i).getAlarmId()) {
                    index = i;
                    cheryBean.remove(i);
                }
            }
            if (index != -1) {
                cheryBean.add(index, cheryAlarmBean);
            } else {
                cheryBean.add(cheryAlarmBean);
            }
            BaseApplication.getBaseApplication().setCheryBean(cheryBean);
        } else {
            List<CheryAlarmBean> cheryAlarmBeans = new ArrayList<>();
            cheryAlarmBeans.add(cheryAlarmBean);
            BaseApplication.getBaseApplication().setCheryBean(cheryAlarmBeans);
        }
        StringBuilder builder = new StringBuilder();
        // Example for type 0 with alarmNo 1, remindRepeat 31, hour 7, min 30, type 0 and state
        // true. The result is "093105" + "01" + "1f" + "07" + "1e" + "00" + "01".
        if (mDeviceType == 0) {
            builder.append("093105");
            builder.append(getNewHexString(alarmNo));
            builder.append(getNewHexString(remindRepeat));
            builder.append(getNewHexString(hour));
            builder.append(getNewHexString(min));
            builder.append(getNewHexString(type));
            builder.append(getNewHexString(state ? 1 : 0));
        } else if (mDeviceType == 1) {
            List<CheryAlarmBean> cheryAlarmBeans = BaseApplication.getBaseApplication().getCheryBean();
            Log.e("fjh", cheryAlarmBeans.size() + "闹钟数");
            // Type 1 sends all three alarms in a single frame, taken in cache order. So the
            // position of an alarm in the cached list decides its slot in the frame, and nothing
            // is sent until the cache holds exactly three entries.
            if (cheryAlarmBeans != null && cheryAlarmBeans.size() == 3) {//只有在闹钟数量为3时才发
                Log.e("fjh", "进入设置闹钟");
                byte[] data = CheryBleConstants.alarmClockSetting(cheryAlarmBeans.get(0).getIsOpen(), cheryAlarmBeans.get(0).getRemindTime(), cheryAlarmBeans.get(0).getHour(), cheryAlarmBeans.get(0).getMinute(),
                        cheryAlarmBeans.get(1).getIsOpen(), cheryAlarmBeans.get(1).getRemindTime(), cheryAlarmBeans.get(1).getHour(), cheryAlarmBeans.get(1).getMinute(),
                        cheryAlarmBeans.get(2).getIsOpen(), cheryAlarmBeans.get(2).getRemindTime(), cheryAlarmBeans.get(2).getHour(), cheryAlarmBeans.get(2).getMinute());
                for (int i = 0; i < data.length; i++) {
                    Log.e("fjh", String.format("0x%02x", data[i]) + "===" + i);
                }
                getGattCharacteristic().setValue(data);
                mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
            }

        } else if (mDeviceType == 2) {
            builder.append("095105");
            builder.append(getNewHexString(alarmNo));
            builder.append(getNewHexString(remindRepeat));
            builder.append(getNewHexString(hour));
            builder.append(getNewHexString(min));
            builder.append(getNewHexString(type));
            builder.append(getNewHexString(state ? 1 : 0));
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        // The hex string is converted for every type, but it is written only for types 0 and 2;
        // type 1 wrote its own frame above.
        if (mDeviceType == 0 || mDeviceType == 2) {
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 同步天气情况
     */
    public void setWeather(ArrayList<WeatherBean> list, CurrentWeatherBean currentWeatherBean) {
        // For types 0 and 2 the list must hold at least three entries. Temperatures must be
        // integer strings, or Integer.parseInt throws out of this method. Today uses the current
        // condition text and temperature plus the first entry's min and max. The next two entries
        // use their night condition text (getCond_txt_n).
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (mDeviceType == 0) {
            builder.append("0d3106");
            WeatherBean weatherBean = list.get(0);
            builder.append(getNewHexString(Utils.getWeatherType(currentWeatherBean.getCond_txt())));
            builder.append(getNewHexString(Integer.parseInt(currentWeatherBean.getTmp())));
            builder.append(getNewHexString(Integer.parseInt(weatherBean.getTmp_min())));
            builder.append(getNewHexString(Integer.parseInt(weatherBean.getTmp_max())));
            WeatherBean oneWeatherBean = list.get(1);
            builder.append(getNewHexString(Utils.getWeatherType(oneWeatherBean.getCond_txt_n())));
            builder.append(getNewHexString(Integer.parseInt(oneWeatherBean.getTmp_min())));
            builder.append(getNewHexString(Integer.parseInt(oneWeatherBean.getTmp_max())));
            WeatherBean twoWeatherBean = list.get(2);
            builder.append(getNewHexString(Utils.getWeatherType(twoWeatherBean.getCond_txt_n())));
            builder.append(getNewHexString(Integer.parseInt(twoWeatherBean.getTmp_min())));
            builder.append(getNewHexString(Integer.parseInt(twoWeatherBean.getTmp_max())));
        } else if (mDeviceType == 1) {
            // Type 1 ignores the list. It sends only the current condition and temperature,
            // followed by a fixed hex tail.
            builder.append("feea10144300");
            //当前天气和温度
            builder.append(getNewHexString(Utils.getWeatherType(currentWeatherBean.getCond_txt())));
            builder.append(getNewHexString(Integer.parseInt(currentWeatherBean.getTmp())));
            builder.append("516d6708534156db6df15733");
        } else if (mDeviceType == 2) {
            builder.append("0d5106");
            WeatherBean weatherBean = list.get(0);
            builder.append(getNewHexString(Utils.getWeatherType(currentWeatherBean.getCond_txt())));
            builder.append(getNewHexString(Integer.parseInt(currentWeatherBean.getTmp())));
            builder.append(getNewHexString(Integer.parseInt(weatherBean.getTmp_min())));
            builder.append(getNewHexString(Integer.parseInt(weatherBean.getTmp_max())));
            WeatherBean oneWeatherBean = list.get(1);
            builder.append(getNewHexString(Utils.getWeatherType(oneWeatherBean.getCond_txt_n())));
            builder.append(getNewHexString(Integer.parseInt(oneWeatherBean.getTmp_min())));
            builder.append(getNewHexString(Integer.parseInt(oneWeatherBean.getTmp_max())));
            WeatherBean twoWeatherBean = list.get(2);
            builder.append(getNewHexString(Utils.getWeatherType(twoWeatherBean.getCond_txt_n())));
            builder.append(getNewHexString(Integer.parseInt(twoWeatherBean.getTmp_min())));
            builder.append(getNewHexString(Integer.parseInt(twoWeatherBean.getTmp_max())));
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    public void setNextDayWeather(final ArrayList<WeatherBean> list, final CurrentWeatherBean currentWeatherBean) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // Only type 0 is excluded. The frame is built and sent on a worker thread after a 500 ms
        // pause; a temperature that is not an integer ends that thread.
        if (mDeviceType == 0) {
            return;
        }
        // The frame uses the current condition for the first day and the night condition of
        // entries 1 and 2 for the next days; the list must hold at least three entries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    StringBuilder builder = new StringBuilder();
                    builder.append("feea100e42");
                    WeatherBean weatherBean = list.get(0);
                    builder.append(getNewHexString(Utils.getWeatherType(currentWeatherBean.getCond_txt())));
                    builder.append(getNewHexString(Integer.parseInt(weatherBean.getTmp_min())));
                    builder.append(getNewHexString(Integer.parseInt(weatherBean.getTmp_max())));
                    WeatherBean oneWeatherBean = list.get(1);
                    builder.append(getNewHexString(Utils.getWeatherType(oneWeatherBean.getCond_txt_n())));
                    builder.append(getNewHexString(Integer.parseInt(oneWeatherBean.getTmp_min())));
                    builder.append(getNewHexString(Integer.parseInt(oneWeatherBean.getTmp_max())));
                    WeatherBean twoWeatherBean = list.get(2);
                    builder.append(getNewHexString(Utils.getWeatherType(twoWeatherBean.getCond_txt_n())));
                    builder.append(getNewHexString(Integer.parseInt(twoWeatherBean.getTmp_min())));
                    builder.append(getNewHexString(Integer.parseInt(twoWeatherBean.getTmp_max())));
                    getGattCharacteristic().setValue(BluetoothUtils.getHexBytes(builder.toString()));
                    mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns an int into hex with an even digit count so it always fills whole bytes: 5 gives "05",
     * 170 gives "aa", 2024 gives "7e8" padded to "07e8" (two bytes). The width follows the value,
     * so a field takes one byte only while the value is at most 255. A negative value, such as a
     * temperature below zero, takes one two's-complement byte: -3 gives "fd".
     */
    private String getNewHexString(int value) {
        String s = Integer.toHexString(value < 0 ? value & 0xFF : value);
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Always yields exactly eight hex digits, which is four bytes, because Integer.toHexString
     * never returns more than eight. For example, 10000 becomes "00002710", and a negative value
     * is already eight digits, such as -1 giving "ffffffff".
     */
    private String getNewHexString2(int value) {
        String s = Integer.toHexString(value);
        while (s.length() < 8) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Types 0 and 2 only; each sends a fixed three-byte query under its own header.
     */
    public void getDeviceInfo() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0) {
            byte[] bytes = BluetoothUtils.getHexBytes("033200");
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        } else if (mDeviceType == 2) {
            byte[] bytes = BluetoothUtils.getHexBytes("035200");
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * Same shape as getDeviceInfo, but with a different fixed frame for each type.
     */
    public void recoverDevice() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0) {
            byte[] bytes = BluetoothUtils.getHexBytes("033301");
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        } else if (mDeviceType == 2) {
            byte[] bytes = BluetoothUtils.getHexBytes("035301");
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    public void findDevice() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        byte[] sendData = null;
        // Types 0 and 2 use fixed hex frames; type 1 builds its frame in CheryBleConstants.
        if (mDeviceType == 0) {
            sendData = BluetoothUtils.getHexBytes("033306");
        } else if (mDeviceType == 1) {
            sendData = CheryBleConstants.findDevice();
        } else if (mDeviceType == 2) {
            sendData = BluetoothUtils.getHexBytes("035306");
        }
        getGattCharacteristic().setValue(sendData);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 拍照
     */
    public void switchToTakePhone() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // The frame does not depend on the device type.
        byte[] data = BluetoothUtils.getHexBytes("feea100566");
        getGattCharacteristic().setValue(data);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    public void getWalkNum() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // Types 0 and 2 request the step count by writing a frame. Type 1 instead issues a read of
        // the step characteristic found by getReadWalkGattCharacteristic.
        if (mDeviceType == 0) {
            byte[] bytes = BluetoothUtils.getHexBytes("033309");
            getGattCharacteristic().setValue(bytes);

            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        } else if (mDeviceType == 1) {
            mBluetoothLeService.readCharacteristic(getReadWalkGattCharacteristic());

        } else if (mDeviceType == 2) {
            byte[] bytes = BluetoothUtils.getHexBytes("035309");
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }

    }

    public void getRateTime() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // A fixed frame sent for any device type.
        byte[] bytes = BluetoothUtils.getHexBytes("feea10052f");
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    private void getHistory(int number) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // The count is appended as one byte while it is at most 255.
        byte[] bytes = BluetoothUtils.getHexBytes("feea100633" + getNewHexString(number));
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    private void getTodayRate(int number) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // Same layout as getHistory with a different command byte.
        byte[] bytes = BluetoothUtils.getHexBytes("feea100635" + getNewHexString(number));
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }


    private void getTodaySleep() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // A fixed frame with no parameters.
        byte[] bytes = BluetoothUtils.getHexBytes("feea100532");
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());

    }

    private void setRateTime() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 0 || mDeviceType == 2) {
            return;
        }
        // Type 1 only; the value is always 1, which encodes as "01".
        byte[] bytes = BluetoothUtils.getHexBytes("feea10061f" + getNewHexString(1));
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 开始某种运动
     */
    public void setSpecilSport(int type) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The sport type is appended to the start-sport header. stopSport, pauseSport and
        // restartSport reuse the same header. For types 0 and 2 they send 00, 01 and 02; for type
        // 1 they send FF, FE and fd.
        if (mDeviceType == 0) {
            builder.append("04330A");
            builder.append(getNewHexString(type));
        } else if (mDeviceType == 1) {
            builder.append("feea100668");
            builder.append(getNewHexString(type));
        } else if (mDeviceType == 2) {
            builder.append("04530A");
            builder.append(getNewHexString(type));
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 结束某种运动
     */
    public void stopSport() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (mDeviceType == 0) {
            // The sport-control command with value 00 for types 0 and 2, and FF for type 1.
            builder.append("04330A00");
        } else if (mDeviceType == 1) {
            builder.append("feea100668FF");
        } else if (mDeviceType == 2) {
            builder.append("04530A00");
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 恢复运动
     */
    public void restartSport() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (mDeviceType == 0) {
            // Resume sends value 02 for types 0 and 2, and fd for type 1.
            builder.append("04330A02");
        } else if (mDeviceType == 1) {
            builder.append("feea100668fd");

        } else if (mDeviceType == 2) {
            builder.append("04530A02");
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 暂停运动
     */
    public void pauseSport() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (mDeviceType == 0) {
            // Pause sends value 01 for types 0 and 2, and FE for type 1.
            builder.append("04330A01");
        } else if (mDeviceType == 1) {
            builder.append("feea100668FE");

        } else if (mDeviceType == 2) {
            builder.append("04530A01");
        }
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    private void syncItem(int type) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Types 0 and 2 put their three-byte header before the one-byte item type.
        if (mDeviceType == 0) {
            builder.append("043500");
        } else if (mDeviceType == 2) {
            builder.append("045500");
        }
        builder.append(getNewHexString(type));
        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
        getGattCharacteristic().setValue(bytes);
        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
    }

    /**
     * 停止呼叫
     */
    public void stopCall() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Each device type builds and writes its own fixed frame inside its own branch.
        if (mDeviceType == 0) {
            builder.append("033881");
            byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        } else if (mDeviceType == 1) {
            builder.append("feea100641ff");
            byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());

        } else if (mDeviceType == 2) {
            builder.append("035881");
            byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
            getGattCharacteristic().setValue(bytes);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 停止来电提醒
     */
    public void stopCheryCall(String value) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        try {
            // The text is encoded as UTF-8, and its byte length is passed with it. The leading
            // argument is 1 here, while messagePush passes 0 for a type-1 phone alert.
            byte[] data = value.getBytes("utf8");
            byte[] sendData = CheryBleConstants.phoneReminder(1, data.length, data);
            getGattCharacteristic().setValue(sendData);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息推送
     */
    public synchronized void messagePush(final int messageType, final String messageContent) {
        // The method is synchronized, so the throttle check and timestamp update happen
        // atomically. A call within 2000 ms of the last accepted one is dropped, not queued. The
        // frames are built and written on a new thread, so the method returns at once.
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (System.currentTimeMillis() - mLastMessageTime < 2000) {
            //两条提醒必须大于2s
            return;
        }
        mLastMessageTime = System.currentTimeMillis();
        if (mDeviceType == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String s = messageContent == null ? " " : messageContent;
                    // content is used as hex digits, so content.length() / 2 is its byte count. A
                    // null message is sent as a single space.
                    String content = BluetoothUtils.str2Unicode(s);
                    StringBuilder builder = new StringBuilder();
                    // The first byte of every packet is that packet's total length. The first
                    // packet holds 20 bytes: the length, "3600", the type, the payload length,
                    // FFFE and 13 content bytes. The payload length is the content byte count plus
                    // 2, which covers the FFFE marker.
                    if (content.length() > 26) {//超过最大包容量
                        builder.append(getNewHexString(20));
                        builder.append("3600");
                        builder.append(getNewHexString(messageType));
                        builder.append(getNewHexString(content.length() / 2 + 2));
                        builder.append("FFFE");
                        builder.append(content.substring(0, 26));
                        String headString = builder.toString();
                        byte[] headBytes = BluetoothUtils.getHexBytes(headString);
                        getGattCharacteristic().setValue(headBytes);
                        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                        int index = 0;
                        String lastString = content.substring(26);
                        while (true) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            builder = new StringBuilder();
                            // Each middle packet holds 20 bytes: 0x14, "36", a running index from
                            // 1, and 17 content bytes. Example: 100 hex digits send 13 bytes in
                            // the head, then 17 bytes with index 1 and 17 bytes with index 2. The
                            // last 6 digits go out with index 3 and length 3 + 3 = 6.
                            if (lastString.length() > 34) {//中间包
                                builder.append("14");
                                builder.append("36");
                                builder.append(getNewHexString(++index));
                                builder.append(lastString.substring(0, 34));
                                String valueString = builder.toString();
                                lastString = lastString.substring(34);
                                byte[] valueBytes = BluetoothUtils.getHexBytes(valueString);
                                getGattCharacteristic().setValue(valueBytes);
                                mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                            } else {
                                // The last packet's length is its content bytes plus the three
                                // header bytes. Content of 30 bytes sends 13 in the head and
                                // leaves 17, giving length 0x14 and index 01.
                                builder.append(getNewHexString(lastString.length() / 2 + 3));
                                builder.append("36");
                                builder.append(getNewHexString(++index));
                                builder.append(lastString);
                                String footString = builder.toString();
                                byte[] bytes = BluetoothUtils.getHexBytes(footString);
                                getGattCharacteristic().setValue(bytes);
                                mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                                break;
                            }
                        }
                    } else {
                        // Content of at most 13 bytes fits in one frame, whose length is the byte
                        // count plus 7. Ten bytes gives length 17 ("11") and payload length 12
                        // ("0c").
                        builder.append(getNewHexString(content.length() / 2 + 7));
                        builder.append("3600");
                        builder.append(getNewHexString(messageType));
                        builder.append(getNewHexString(content.length() / 2 + 2));
                        builder.append("FFFE");
                        builder.append(content);
                        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
                        getGattCharacteristic().setValue(bytes);
                        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After the content packets and a 300 ms pause, a fixed trailing frame is
                    // written.
                    byte[] data = BluetoothUtils.getHexBytes("0336FD");
                    getGattCharacteristic().setValue(data);
                    mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                }
            }).start();
        } else if (mDeviceType == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String s = messageContent == null ? " " : messageContent;
                    // Message type 1 goes out as a phone alert with the UTF-8 text, and the
                    // leading argument 0.
                    if (messageType == 1) {
                        try {
                            Log.e("fjh", messageContent + "手机");
                            byte[] data = s.getBytes("utf8");
                            byte[] bytes = CheryBleConstants.phoneReminder(0, data.length, data);
                            getGattCharacteristic().setValue(bytes);
                            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        byte[] bytes = new byte[0];
                        String name = "";
                        String content = "";
                        // The text before the first colon becomes the name, and the later parts
                        // are joined with the colons dropped. "Team:meet at 10:30" gives name
                        // "Team" and content "meet at 1030". String.split discards trailing empty
                        // parts, so "Team:" yields one part and is sent whole as plain UTF-8.
                        String temp[] = s.split(":");
                        if (temp == null || temp.length < 2) {
                            try {
                                bytes = s.getBytes("utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            name = temp[0];

                            // 第一个":"之后的部分拼接为内容
                            for (int i = 1; i < temp.length; i++) {
                                content += temp[i];
                            }
                            // 内容和名称各以0结尾
                            StringBuilder payload = new StringBuilder();
                            payload.append(content).append((char) 0x00).append(name).append((char) 0x00);
                            try {
                                bytes = payload.toString().getBytes("utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // 超过96字节的消息不发送
                        if (bytes.length <= 96) {
                            getGattCharacteristic().setValue(CheryBleConstants.smartReminder(messageType, bytes.length, bytes));
                            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                        }
                    }
                }
            }).start();
        } else if (mDeviceType == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String s = messageContent == null ? " " : messageContent;
                    String content = BluetoothUtils.str2Unicode(s);
                    StringBuilder builder = new StringBuilder();
                    // The type-2 path matches the type-0 packetizing above, with command byte 56
                    // in place of 36 and its own trailing frame.
                    if (content.length() > 26) {//超过最大包容量
                        builder.append(getNewHexString(20));
                        builder.append("5600");
                        builder.append(getNewHexString(messageType));
                        builder.append(getNewHexString(content.length() / 2 + 2));
                        builder.append("FFFE");
                        builder.append(content.substring(0, 26));
                        String headString = builder.toString();
                        byte[] headBytes = BluetoothUtils.getHexBytes(headString);
                        getGattCharacteristic().setValue(headBytes);
                        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                        int index = 0;
                        String lastString = content.substring(26);
                        while (true) {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            builder = new StringBuilder();
                            if (lastString.length() > 34) {//中间包
                                builder.append("14");
                                builder.append("56");
                                builder.append(getNewHexString(++index));
                                builder.append(lastString.substring(0, 34));
                                String valueString = builder.toString();
                                lastString = lastString.substring(34);
                                byte[] valueBytes = BluetoothUtils.getHexBytes(valueString);
                                getGattCharacteristic().setValue(valueBytes);
                                mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                            } else {
                                builder.append(getNewHexString(lastString.length() / 2 + 3));
                                builder.append("56");
                                builder.append(getNewHexString(++index));
                                builder.append(lastString);
                                String footString = builder.toString();
                                byte[] bytes = BluetoothUtils.getHexBytes(footString);
                                getGattCharacteristic().setValue(bytes);
                                mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                                break;
                            }
                        }
                    } else {
                        builder.append(getNewHexString(content.length() / 2 + 7));
                        builder.append("5600");
                        builder.append(getNewHexString(messageType));
                        builder.append(getNewHexString(content.length() / 2 + 2));
                        builder.append("FFFE");
                        builder.append(content);
                        byte[] bytes = BluetoothUtils.getHexBytes(builder.toString());
                        getGattCharacteristic().setValue(bytes);
                        mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] data = BluetoothUtils.getHexBytes("0356FD");
                    getGattCharacteristic().setValue(data);
                    mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
                }
            }).start();
        }
    }

    /**
     * 遍历支持的服务，收集所需特征并开启通知
     */
    public void displayGattServices(int type) {
        // The type is recorded before the service list is checked, so it stays set even when there
        // are no services and the device is disconnected. A type outside 0 to 2 matches no UUID
        // list and leaves the list empty, so all commands return early.
        mDeviceType = type;
        List<BluetoothGattService> gattServices = mBluetoothLeService.getSupportedGattServices();
        if (gattServices == null || gattServices.size() == 0) {
            BluetoothManager.getInstance().disConnectDevice();
            return;
        }
        mGattCharacteristicList = new ArrayList<BluetoothGattCharacteristic>();
        for (BluetoothGattService gattService : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            for (final BluetoothGattCharacteristic bluetoothGattCharacteristic : gattCharacteristics) {
                String uuid = bluetoothGattCharacteristic.getUuid().toString();
                if ((type == 0 && CheryConstant.DEVICE_0_GATT_CHARACTERISTIC.contains(uuid)) ||
                        (type == 1 && CheryConstant.WATCH_DEVICE_CHERY.contains(uuid)) ||
                        (type == 2 && CheryConstant.DEVICE_2_GATT_CHARACTERISTIC.contains(uuid))) {
                    mGattCharacteristicList.add(bluetoothGattCharacteristic);
                    // Notifications are enabled on list index 1 for types 0 and 2, and on indexes
                    // 1 and 3 for type 1. The calling thread sleeps 300 ms after each enable, so
                    // this method blocks for that time per notified characteristic.
                    if ((type == 0 && CheryConstant.DEVICE_0_GATT_CHARACTERISTIC.get(1).equals(uuid)) ||
                            (type ==1 && CheryConstant.WATCH_DEVICE_CHERY.get(1).equals(uuid)) ||
                            (type == 1 && CheryConstant.WATCH_DEVICE_CHERY.get(3).equals(uuid)) ||
                            (type == 2 && CheryConstant.DEVICE_2_GATT_CHARACTERISTIC.get(1).equals(uuid))) {
                        setCharacteristicNotification(bluetoothGattCharacteristic);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * 设置通知
     */
    public void setCharacteristicNotification(String uuid) {
        // Enables notification on the first characteristic with that UUID string; it does nothing
        // when none matches.
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mGattCharacteristicList) {
            if (bluetoothGattCharacteristic.getUuid().toString()
                    .equals(uuid)) {
                setCharacteristicNotification(bluetoothGattCharacteristic);
                break;
            }
        }
    }

    /**
     * 设置通知
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic gattCharacteristic) {
        // Always passes true, so this path can only enable notifications, never disable them.
        mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);

    }

    /**
     * 获取电量
     */
    private void getBattery() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // Type 1 only, like every query in this group; the frame comes ready-made from
        // CheryBleConstants.
        if (mDeviceType == 1) {
            byte[] data = CheryBleConstants.getBattery();
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 获取版本
     */
    public void getVersion() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // Type 1 only; the version request frame comes from CheryBleConstants.
        if (mDeviceType == 1) {
            byte[] data = CheryBleConstants.getVersion();
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 进入dfu升级模式
     */
    public void enterDfuModel() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // Type 1 only. The mode switch is requested by a frame written on the same write
        // characteristic as any other command.
        if (mDeviceType == 1) {
            byte[] data = CheryBleConstants.enterDfu();
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 查询闹钟
     */
    public void getAlarmClock() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // Type 1 only. The alarm query is sent by the third step of syncData after the initial
        // user info.
        if (mDeviceType == 1) {
            byte[] alarmClock = CheryBleConstants.getAlarmClock();
            getGattCharacteristic().setValue(alarmClock);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 获取心率
     */
    public void getHeartRate() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // Both arguments are 0 here, the same as in getSleepData and getStepNumber.
            byte[] data = CheryBleConstants.getHeartRate(0, 0);
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 获取睡眠数据
     */
    public void getSleepData() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // Requested late in syncData, after a three-second pause that follows the heart-rate
            // request.
            byte[] data = CheryBleConstants.getSleepData(0, 0);
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 查询手表当天总步数
     */
    public void getStepNumber() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // Type 1 only; sent by syncData before the heart-rate request.
            byte[] data = CheryBleConstants.getStepNumber(0, 0);
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 同步当前时间（秒级时间戳）
     */
    public void setCurrentTime() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // The current epoch seconds are packed big-endian into four bytes by longToByteArray.
            // Each byte is logged and then wrapped by CheryBleConstants.setCurrentTime.
            long seconds = dataToInt();
            byte[] secondsBytes = longToByteArray(seconds);
            for (int i = 0; i < secondsBytes.length; i++) {
                Log.e("fjh", String.format("0x%02x", secondsBytes[i]));
            }
            byte[] data = CheryBleConstants.setCurrentTime(secondsBytes);
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 同步天气
     */
    public void setCheryWeather(List<CheryWeatherBean.DailyForecastBean> weatherBeans, CurrentWeatherBean weatherBean) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        // The city name comes from preferences under "locationName", with a fixed default, and is
        // passed into the type-1 weather frame.
        String city = Preferences.getInstacne().getValues("locationName", "深圳");
        if (mDeviceType == 1) {
            byte[] data = CheryBleConstants.setWeather(weatherBeans, city, weatherBean);
            for (int i = 0; i < data.length; i++) {
                Log.e("fjh", String.format("0x%02x", data[i]) + "===" + i);
            }
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 喝水提醒
     */
    public void drinkingRemain() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            getGattCharacteristic().setValue(CheryBleConstants.drinking());
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 查询久坐提醒
     */
    public void getSedentaryReminder() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            getGattCharacteristic().setValue(CheryBleConstants.getSedentaryReminder());
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 获取手掌亮屏
     */
    public void getHandLight() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            getGattCharacteristic().setValue(CheryBleConstants.getHandLight());
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 设置心率预警
     */
    public void setHeartRate(int sw, int sw2, int max) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // All three values are passed unchanged to CheryBleConstants.heartRateWaring.
            byte[] data = CheryBleConstants.heartRateWaring(sw,sw2,max);
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 获取心率预警开关
     */
    public void getHeartRateSwitch() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // The query frame comes from CheryBleConstants.getHandRateWaring; syncData sends it
            // before the pill reminder query.
            getGattCharacteristic().setValue(CheryBleConstants.getHandRateWaring());
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }


    /**
     * 提醒吃药
     */
    public void takePill(int sw,int hour1,int minute1,String name1,int hour2,int minute2,String name2,int hour3,int minute3,String name3) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // Three reminder slots, each with an hour, a minute and a name, plus a switch, are
            // packed into a single frame.
            byte[] data = CheryBleConstants.takePills(sw,hour1,minute1,name1,hour2,minute2,name2,hour3,minute3,name3);
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 获取吃药提醒
     */
    public void getTakePill() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // Type 1 only; syncData follows it with an 800 ms pause, longer than most of its
            // steps.
            getGattCharacteristic().setValue(CheryBleConstants.getTakePill());
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }


    public void getMovementData(byte[] mGpsXyzVersion, int mGpsOrgVersion) {
        // The log line runs before the list check, so it appears even when nothing is sent.
        Log.e("fjh", "获取轨迹");
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            byte[] data = CheryBleConstants.getMotionTrail(mGpsXyzVersion, mGpsOrgVersion);
            getGattCharacteristic().setValue(data);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 远程拍照
     */
    public void setRemote(int i) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // The value is passed unchanged to setRemoteSwitch; getRemoteStatus queries the
            // current state.
            getGattCharacteristic().setValue(CheryBleConstants.setRemoteSwitch(i));
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 获取远程开启状态
     */
    public void getRemoteStatus() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // Type 1 only; syncData sends this query before the step count request.
            getGattCharacteristic().setValue(CheryBleConstants.remoteSwitch());
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 开始文件传输
     */
    public void startFile(byte[] data, int way) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // The MD5 of a fixed file under Constant.GPS_FILE_PATH is converted to raw bytes with
            // hexTobytes for the start frame.
            String md5File = MD5Util.getMD5(new File(Constant.GPS_FILE_PATH, "mgaoffline" + ".ubx"));
            byte[] md5FileBytes = hexTobytes(md5File);
            byte[] bytes = null;
            // The data is searched for a four-byte marker. The check data.length > i + 12
            // guarantees that offsets i+10 to i+12 exist.
            int i = getIndexOf(data, new byte[]{(byte) 0xb5, 0x62, 0x13, 0x20});
            if (i != -1 && data.length > (i + 12)) {
                int year = data[i + 10] & 0xFF;
                int month = data[i + 11] & 0xFF;
                int day = data[i + 12] & 0xFF;
                // The three bytes are joined as "20" + year + "-" + month + "-" + day. timeToStamp
                // turns that into milliseconds, and the result is divided to seconds and packed
                // into four bytes.
                String time = "20" + year + "-" + month + "-" + day;
                long timestamp = CheryBleConstants.timeToStamp(time);
                int seconds = (int) (timestamp / 1000);
                Log.e("fjh", "时间戳=====" + seconds);
                bytes = CheryBleConstants.intToByteArray(seconds);
            }
            // If the marker is missing or the data is too short, bytes stays null and no start
            // frame is sent.
            if (bytes != null) {
                byte[] startFileUp = CheryBleConstants.startFileUp(data.length, md5FileBytes, bytes, 0, way);
                getGattCharacteristic().setValue(startFileUp);
                mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
            }
        }
    }

    /**
     * Reads two hex digits per byte, so "0aff" gives {0x0a, (byte) 0xff}. An empty string returns
     * null, and the input needs an even length for substring(i, i + 2) to stay in range.
     */
    public static byte[] hexTobytes(String hex) {
        if (hex.length() < 1) {
            return null;
        } else {
            byte[] result = new byte[hex.length() / 2];
            int j = 0;
            for (int i = 0; i < hex.length(); i = i + 2) {
                result[j] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
                j++;
            }
            return result;
        }
    }


    /**
     * 继续文件传输
     */
    public void fileUpCon(byte[] data) {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // The caller's data is handed to CheryBleConstants.fileUpCon and written as the
            // continuation frame.
            byte[] startFileUp = CheryBleConstants.fileUpCon(data);
            getGattCharacteristic().setValue(startFileUp);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 查询文件信息
     */
    public void getFileInfo() {
        if (mGattCharacteristicList == null || mGattCharacteristicList.isEmpty()) {
            return;
        }
        if (mDeviceType == 1) {
            // Type 1 only; a fixed query frame from CheryBleConstants.
            byte[] info = CheryBleConstants.getFileInfo();
            getGattCharacteristic().setValue(info);
            mBluetoothLeService.writeCharacteristic(getGattCharacteristic());
        }
    }

    /**
     * 返回子数组在父数组中的开始位置，若不存在则返回-1
     */
    public int getIndexOf(byte[] parent, byte[] chird) {
        // A plain nested scan that returns the first start index at which every byte of the child
        // matches. For parent {1,2,3,2,3} and child {2,3} it returns 1. A partial match cut off by
        // the end of the parent breaks with j below the child length, so it is not reported.
        if (parent == null || chird == null || parent.length == 0 || chird.length == 0)
            return -1;
        int i, j;
        for (i = 0; i < parent.length; i++) {
            if (parent[i] == chird[0])// 找到首字母相同的开始位置
            {
                for (j = 1; j < chird.length; j++) {
                    if ((i + j) >= parent.length)// 越界
                        break;
                    if (parent[i + j] != chird[j])// 子数组与父数组不相同
                        break;
                }
                if (j == chird.length)// 比较完子数组长度的元素后相同，说明存在子数组
                    return i;
            }
        }
        return -1;
    }

    /**
     * Little-endian: the first byte is the lowest. For {0x01, 0x02} the result is 1 + (2 << 8) =
     * 513.
     */
    public static int toInt(byte[] res) {
        int targets = 0;
        for (int i = 0; i < res.length; i++) {
            targets += res[i] << (i * 8);
        }
        return targets;
    }

    /**
     * Milliseconds from Date.getTime are divided by 1000 and cast to int.
     */
    public static int dataToInt() {
        int seconds = 0;// 返回当前秒级时间戳
        Date now;
        long curlong = 0;
        try {
            now = new Date();
            curlong = now.getTime();// 获取时间毫秒

            curlong = curlong / 1000;// 毫秒转换为秒
            seconds = (int) curlong;
        } catch (ParseException e) {
            seconds = 0;
        }
        return seconds;
    }




    private int convertMessageTypeToDevice1(int messageType) {
        int type = 1;
        switch (messageType) {
            case 1:
                type = 0;
                break;
            case 3:
                type = 3;
                break;
            case 5:
                type = 8;
                break;
            case 4:
                type = 2;
                break;
            case 6:
                type = 4;
                break;
            case 7:
                type = 5;
                break;
            case 12:
                type = 9;
                break;
            case 13:
                type = 7;
                break;
        }
        return type;
    }

    /**
     * Only the low 32 bits are kept, in big-endian order: 0x12345678 gives {0x12, 0x34, 0x56,
     * 0x78}.
     */
    public static byte[] longToByteArray(long s) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (s >> 24 & 0xFF);
        targets[1] = (byte) (s >> 16 & 0xFF);
        targets[2] = (byte) (s >> 8 & 0xFF);

        targets[3] = (byte) (s & 0xFF);
        return targets;
    }

}
