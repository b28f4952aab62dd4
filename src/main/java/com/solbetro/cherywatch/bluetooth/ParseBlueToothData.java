/*
 * Decodes frames received from a connected watch into Device fields, stored settings, local
 * history and screen updates. getCheryWatchData is the entry point for raw byte frames: it matches
 * each frame by its header bytes and hands it to a parser, and the parsers write the Device,
 * persist it through DataManager.saveBindDevice and refresh HomePageFragment (fragment index 1)
 * and MeFragment (index 2). Separate public methods handle battery, version and live heart rate
 * that arrive as hex strings. The instance also owns the ring dialog with its timeout runnable and
 * the progress dialog that fileUpLoad creates and fileUpCon updates, so a file transfer must begin
 * with fileUpLoad on the same instance.
 */
package com.solbetro.cherywatch.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.AlarmClock;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.bean.HeartRateBean;
import com.solbetro.cherywatch.bean.SleepDataBean;
import com.solbetro.cherywatch.bean.SleepTimeDataBean;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bean.StepNumberBean;
import com.solbetro.cherywatch.bean.WalknumBean;
import com.solbetro.cherywatch.fragment.HomePageFragment;
import com.solbetro.cherywatch.fragment.MeFragment;
import com.solbetro.cherywatch.interfaces.OnGpsProgressListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.PhoneRingShake;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.RightDrawLayoutView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

public class ParseBlueToothData {


    private int mSportTime;
    private HashMap<String, String> mHeartDetail;

    public int getSportTime() {
        return mSportTime;
    }

    public void setSportTime(int sportTime) {
        mSportTime = sportTime;
    }

    //解析Id1的电量
    public void parseDevice1Battery(Device device, String data, HomeActivity homeActivity) {
        if (device != null) {
            // data is a hex string; hexToInt turns it into the battery value, which is shown in
            // the right-hand drawer and then persisted with the device.
            int battery = BluetoothUtils.hexToInt(data);
            device.setBattery(battery);
            Log.e("fjh","电量是===="+device.getBattery());
            RightDrawLayoutView rightDrawLayoutView = homeActivity.findViewById(R.id.rightDrawLayoutView);
            rightDrawLayoutView.setDeviceBattery(device.getBattery());
            rightDrawLayoutView.setHomeActivity(homeActivity);
            DataManager.getInstance().saveBindDevice(device);
        }
    }

    /**
     * Stores the version string as received, with no parsing, then updates the drawer and persists
     * the device, the same way the battery path does.
     */
    public void parseDevice1Version(Device device, String data, HomeActivity homeActivity) {
        if (device != null) {
            device.setVersion(data);
            RightDrawLayoutView rightDrawLayoutView = homeActivity.findViewById(R.id.rightDrawLayoutView);
            rightDrawLayoutView.setDeviceVersion(data);
            rightDrawLayoutView.setHomeActivity(homeActivity);
            DataManager.getInstance().saveBindDevice(device);
        }
    }

    private String mTempData="";

    /**
     * Only hex strings starting with "16" are used; the two hex characters after that prefix hold
     * the rate. Zero readings are dropped before any device state is touched.
     */
    public void parseHeartRate(Device device, String data, HomeActivity homeActivity) {
        //只接收心率 开头为16的数据
        if (data.startsWith("16")){
            int heartRate = BluetoothUtils.hexToInt(data.substring(2,4));
            if (heartRate == 0) {
                return;
            }
            //最后记录的心跳时间,精确到分钟
            long lastGetHeartTime = System.currentTimeMillis() / 1000 / 60 * 60 * 1000;
            // The timestamp above is cut to whole minutes by integer division (90,500 ms becomes
            // 90 s, then 1 min, then 60,000 ms). When the day changes, min and max go back to 0 so
            // that the next reading can seed them again.
            if (!Utils.isSameDay(lastGetHeartTime, device.getLastGetHeartTime())) {
                device.setMinHeartNum(0);
                device.setMaxHeartNum(0);
            }
            // A reading in the same minute with the same rate is ignored, so repeated
            // notifications don't produce duplicate reports or saves.
            if ((lastGetHeartTime != device.getLastGetHeartTime()) || (heartRate != device.getCurrentHeartNum())) {
                device.setLastGetHeartTime(lastGetHeartTime);
                //当前心率
                device.setCurrentHeartNum(heartRate);
                int min = device.getMinHeartNum();
                // A stored minimum of 0 or less means "not set yet", so the first reading of a day
                // becomes the minimum.
                if (min <= 0) {
                    min = heartRate;
                } else if (min > heartRate) {
                    min = heartRate;
                }
                device.setMinHeartNum(min);
                int max = device.getMaxHeartNum();
                if (max < heartRate) {
                    max = heartRate;
                }
                device.setMaxHeartNum(max);
                HeartBeatBean heartBeatBean = new HeartBeatBean();
                heartBeatBean.setTime(lastGetHeartTime);
                heartBeatBean.setRate(heartRate);
                homeActivity.reportHeartData(heartBeatBean);
                DataManager.getInstance().saveBindDevice(device);
            }
        }
    }
    /**
     * Writes the day's step totals into the device and both fragments, then reports a single
     * WalknumBean for today. The date comes from the phone's current calendar, not from the frame.
     */
    private void handWalkNum(Device device, int walkNumber, HomeActivity homeActivity, int calorie, int distance) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // distance is divided by 1000 and rounded to two decimals; US symbols make sure the
        // formatted text uses a dot so parseDouble accepts it. For example, 1234 becomes 1.23.
        double dis = Double.parseDouble(decimalFormat.format(distance/1000f));
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = Utils.getNewText(year) + "-" + Utils.getNewText(month) + "-" + Utils.getNewText(day);
        device.setLastWalkDate(date);
        device.setWalkNum(walkNumber);
        device.setEnergy(calorie);
        device.setDistance(dis);
        ((HomePageFragment) homeActivity.getBaseFragments().get(1)).setWalkNum(walkNumber, calorie, dis);
        //我的页面也要显示步数
        ((MeFragment) homeActivity.getBaseFragments().get(2)).setWalkNum(walkNumber);
        // For device type 1, sport minutes are derived from steps as steps × 35 / 2378, rounded
        // half up: 2378 steps give 35 and 5000 steps give 74.
        if (device.getDevice_type() == 1) {
            //运动时间通过步数算
            int sportTime = (int) ((device.getWalkNum()*35f/2378f)+0.5);
            device.setSportTime(sportTime);
            ((HomePageFragment) homeActivity.getBaseFragments().get(1)).setSportTime(sportTime);
        }
        // The device is saved before the zero check, so a zero step count still clears the
        // displayed values. Only non-zero counts are reported.
        DataManager.getInstance().saveBindDevice(device);
        if (walkNumber == 0) {
            return;
        }
        int sportTime = device.getSportTime();
        DataManager.getInstance().getMyUserInfo();
        ArrayList<WalknumBean> walknumBeanList = new ArrayList<>();
        WalknumBean walknumBean = new WalknumBean();
        walknumBean.setActiveTime(sportTime);
        walknumBean.setDistance(dis);
        walknumBean.setDate(date);
        walknumBean.setWalkNum(walkNumber);
        walknumBean.setCalorie(calorie);
        walknumBeanList.add(walknumBean);
        homeActivity.reportUserData(walknumBeanList, null, null);
    }

    /**
     * Each frame type is tested in its own if rather than an else-if chain, so one frame runs
     * every block whose length and header bytes match. Frames starting with 0x03 are told apart by
     * band[2]. Settings echoes carry 0x04 in band[6] and file-transfer replies carry 0x05, with
     * the sub-type in band[8].
     */
    public void getCheryWatchData(Device device, byte[] band, HomeActivity homeActivity, Handler handler) {
        if (band != null && band.length > 0) {

            //获取实时心率
            if (band[0] == 0x03 && band[2] == 0x02) {
                getHeartRate(device, band, homeActivity);
            }
            //获取实时步频信息
            if (band[0] == 0x03 && band[2] == 0x05) {
                getStepNumber(device, band, homeActivity);
            }

            //获取睡眠数据
            if (band[0] == 0x03 && band[2] == 0x03) {
                getSleepData(device, band, homeActivity);

            }
            //喝水提醒数据  0x04  0x13
            if (band.length == 18 && band[6] == 0x04 && band[8] == 0x13) {
                getDrinkingData(band, device);

            }
            //吃药强提醒接收 0x04 0x12
            //taglength =0 检验和 2字节
            if (band.length > 78 && band[6] == 0x04 && band[8] == 0x12) {
                getTakePillData(band, device);
            }


            //久坐提醒接收
            if (band.length == 12 && band[6] == 0x04 && band[8] == 0x08) {
                // For the sedentary, anti-loss and remote-photo echoes, band[11] is the switch
                // byte. Sedentary turns on only for exactly 0x01, while the other two treat any
                // non-zero value as on.
                if (band[11] == 0x01) {
                    device.setSitTimeSwitch(1);
                } else {
                    device.setSitTimeSwitch(0);
                }
                DataManager.getInstance().saveBindDevice(device);
            }
            //防丢提醒接收
            if (band.length == 16 && band[6] == 0x04 && band[8] == 0x09) {
                if (band[11] == 0x00) {
                    device.setHandSwitch(0);
                } else {
                    device.setHandSwitch(1);
                }
                DataManager.getInstance().saveBindDevice(device);
            }
            //遥控拍照接受
            if (band.length == 12 && band[6] == 0x04 && band[8] == 0x18) {
                if (band[11] == 0x00) {
                    device.setRemoteStatus(0);
                } else {
                    device.setRemoteStatus(1);
                }
                DataManager.getInstance().saveBindDevice(device);
            }
            //运动数据接收
            if (band.length == 14 && band[6] == 0x04 && band[8] == 0x07) {
                // Updates the stored sport target, not the device: band[11] sets the heart switch
                // and band[13] sets the maximum-heart reminder.
                SportTarget target = DataManager.getInstance().getSportTarget();

                if (band[11] == 0x00) {
                    target.setHeartSwitch(0);
                } else {
                    target.setHeartSwitch(1);
                }
                // Masking with 0xFF reads the byte as unsigned, so 0xB4 gives 180 instead of -76.
                target.setSportMaxHeartRemind(band[13] & 0xFF);
                DataManager.getInstance().saveSportTarget(target);
            }


            //闹钟接收
            if (band.length == 52 && band[6] == 0x04 && band[8] == 0x04) {
                getAlarmClock(device, band, homeActivity);
            }

            //手机振动闹钟提醒
            if (band.length == 3) {
                // The exact three-byte frame 01 01 01 starts ringing on the phone. The
                // PhoneRingShake.isRing check keeps a second frame from stacking another dialog
                // and timer while a ring is already in progress.
                if (band[0] == 0x01 && band[1] == 0x01 && band[2] == 0x01) {
                    if (!PhoneRingShake.isRing) {
                        showDialog(homeActivity,handler);
                        // After 30 seconds ringRunnable dismisses the dialog, and its dismiss
                        // listener stops the sound and vibration.
                        handler.postDelayed(ringRunnable, 30000);
                        PhoneRingShake.playRing(homeActivity);
                        PhoneRingShake.wakeUpScreen();
                        PhoneRingShake.vibrate(BaseApplication.getBaseApplication(), -1);
                    }
                }
            }

            //获取运动轨迹
            if (band.length > 10) {
                if (band[0] == 3 && band[2] == 0x01) {
                    // Bytes 5 to 8 of a track frame are copied in wire order and not reversed,
                    // because they are only sent back as-is when the watch answers 0x53 and
                    // another request is made.
                    byte[] bytes = new byte[4];
                    ArrayList<LatLng> latLngList = new ArrayList<>();
                    if (band.length > 10) {
                        //还有数据
                        //时间
                        bytes[0] = band[5];
                        bytes[1] = band[6];
                        bytes[2] = band[7];
                        bytes[3] = band[8];
                        //实时运动数据
                        if (band[9] == 0x52) {
                            Log.e("fjh", "实时打点数据" + band.length);
                            byte[] latBytes = new byte[4];
                            byte[] lngBytes = new byte[4];
                            // Each track point is a 24-byte record starting at offset 17. Latitude
                            // sits at record offset 12 and longitude at offset 16, each 4 bytes
                            // little-endian. The check below skips a trailing record that has no
                            // complete longitude.
                            for (int i = 17; i < band.length; i += 24) {
                                if ((i + 19) < band.length) {
                                    //纬度 4字节
                                    latBytes[3] = band[i + 12];
                                    latBytes[2] = band[i + 13];
                                    latBytes[1] = band[i + 14];
                                    latBytes[0] = band[i + 15];

                                    //经度 4字节
                                    lngBytes[3] = band[i + 16];
                                    lngBytes[2] = band[i + 17];
                                    lngBytes[1] = band[i + 18];
                                    lngBytes[0] = band[i + 19];

                                    // The bytes were copied in reverse into the arrays, and
                                    // bytes2Int reads big-endian, so together they decode the
                                    // little-endian values from the frame.
                                    int lat = bytes2Int(latBytes);
                                    int lng = bytes2Int(lngBytes);

                                    Log.e("fjh", "lat==" + lat + "log" + lng);
                                    // Raw values under 1,000,000, meaning under 1 degree after
                                    // scaling, are treated as having no fix and are skipped.
                                    if (lat < 1000000 || lng < 1000000) {
                                        continue;
                                    }
                                    DecimalFormat decimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
                                    // Coordinates are scaled by one million and rounded to six
                                    // decimals, so a raw 31,500,000 becomes 31.5.
                                    double latitude = Double.parseDouble(decimalFormat.format(lat / 1000000f));
                                    double longitude = Double.parseDouble(decimalFormat.format(lng / 1000000f));
                                    LatLng latLng = new LatLng(latitude, longitude);
                                    latLngList.add(latLng);
                                }
                            }
                            Log.e("fjh", latLngList.size() + "轨迹数");
                            // The decoded list replaces the application's GPS list for this frame,
                            // even when every point was skipped and the list is empty.
                            BaseApplication.getBaseApplication().setGpsList(latLngList);
                        } else
                            //0x53
                            if (band[9] == 0x53) {
                                Log.e("fjh", "在请求一次");
                                // Sub-type 0x53 asks the watch again, passing the 4 time bytes
                                // taken from this frame.
                                BluetoothManager.getInstance().getMovementData(bytes, 1);
                            }
                    }


                }
            }
            //OTA接收
            if (band.length > 8 && band[6] == 0x05 && band[8] == 0x01) {
                // Sub-type 0x01 starts the file transfer and 0x02 acknowledges each chunk.
                // fileUpLoad must run first because it creates the progress dialog that fileUpCon
                // updates.
                fileUpLoad(homeActivity);
            }
            //OTA升级连续发送
            if (band.length > 11 && band[6] == 0x05 && band[8] == 0x02) {
                fileUpCon(band, homeActivity);

            }

            //非强提醒查询
            if (band.length > 8 && band[6] == 0x05 && band[8] == 0x03) {
                getFileInfo();
            }

        }
    }

    private void showDialog(Context context,Handler handler) {
        // Each call replaces temDialog, the dialog that ringRunnable dismisses. The dialog fills
        // the window because of setTemperatureLayoutParams.
        temDialog = new Dialog(context, R.style.TemperatureDialog);
        View view = View.inflate(context, R.layout.dialog_shnake_ring, null);
        TextView iKnow = view.findViewById(R.id.confirm);
        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                temDialog.dismiss();

            }
        });
        temDialog.getWindow().getAttributes().gravity = Gravity.CENTER;  //此处可以设置dialog显示的位置
        //将布局设置给Dialog
        temDialog.setContentView(view);
        //设置Dialog的宽高
        setTemperatureLayoutParams(context, temDialog);
        // Every way of closing the dialog (the confirm button or the 30-second runnable) goes
        // through this listener. It stops vibration and ring and cancels the pending timeout, so
        // the runnable can't dismiss a dialog that is already closed.
        temDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PhoneRingShake.virateCancle();
                PhoneRingShake.stopRing();
                handler.removeCallbacks(ringRunnable);
            }
        });
        temDialog.show();
    }

    Dialog temDialog;
    //进度条
    ProgressBar progressBar;
    //当前进度百分比
    TextView progreeText;
    //进度条Dialog
    Dialog progressBarDialog;
    /**
     * Posted by the ring path; dismisses the current ring dialog if one was created.
     */
    Runnable ringRunnable = new Runnable() {
        @Override
        public void run() {
            if (temDialog!=null){
                temDialog.dismiss();
            }
        }
    };

    private void showProgressDialog(Context context) {
        // Stores the progress bar, percentage text and dialog in fields so that later fileUpCon
        // calls can advance and close them.
        progressBarDialog = new Dialog(context, R.style.TemperatureDialog);
        View view = View.inflate(context, R.layout.dialog_gps_syn, null);
        progressBar = view.findViewById(R.id.syn_pro);
        progreeText = view.findViewById(R.id.current_syn_pro);
        progressBarDialog.getWindow().getAttributes().gravity = Gravity.CENTER;  //此处可以设置dialog显示的位置
        //将布局设置给Dialog
        progressBarDialog.setContentView(view);
        //设置Dialog的宽高
        setTemperatureLayoutParams(context, progressBarDialog);
        progressBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        progressBarDialog.show();
    }

    // 设置dialog的宽高
    private static void setTemperatureLayoutParams(Context context, Dialog dialog) {
        // Sets both width and height to MATCH_PARENT on the dialog window, so the dialog covers
        // the whole screen.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Reads the pill-reminder echo: band[11] is the switch, followed by three slots of 22 bytes
     * each (a 2-byte time and a 20-byte name) starting at 12, 34 and 56. The caller's length > 78
     * check keeps the third name, which ends at index 77, inside the array.
     */
    private void getTakePillData(byte[] band, Device device) {
        Log.e("fjh", "吃药提醒");
        //1,开启关闭
        if (band[11] == 0x01) {
            device.setPillSwitch(1);
        } else {
            device.setPillSwitch(0);
        }
        //2,第一个吃药时间 吃药名称(2+20)
        byte[] tag1 = new byte[2];
        // The time is little-endian: band[13] is the high byte and goes first for bytesMinute,
        // which keeps only its low 4 bits.
        tag1[0] = band[13];
        tag1[1] = band[12];
        int minuteOne = bytesMinute(tag1);
        //根据分钟算时间
        int hours = minuteOne / 60;
        device.setOnePillHour(hours);
        // The value is minutes since midnight. For example, low byte 0x1E and high byte 0x02 give
        // 542, which is hour 9, minute 2.
        device.setOnePillMinute(minuteOne - hours * 60);

        byte[] nameBytes = new byte[20];
        for (int i = 0; i < nameBytes.length; i++) {
            nameBytes[i] = band[i + 14];
        }
        try {
            // Names are decoded as GB2312 from all 20 bytes. If the encoding isn't available, the
            // name is left unchanged and the stack trace is printed.
            String onePillName = new String(nameBytes, "GB2312");
            device.setOnePillName(onePillName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //3,第二个吃药时间 吃药名称(2+20)
        tag1[0] = band[35];
        // Second slot: time in bytes 34 and 35, name in bytes 36 to 55.
        tag1[1] = band[34];
        int minuteTwo = bytesMinute(tag1);
        //根据分钟算时间
        int hoursTwo = minuteTwo / 60;
        device.setTwoPillHour(hoursTwo);
        device.setTwoPillMinute(minuteTwo - hoursTwo * 60);

        nameBytes = new byte[20];
        for (int i = 0; i < nameBytes.length; i++) {
            nameBytes[i] = band[i + 36];
        }
        try {
            String twoPillName = new String(nameBytes, "GB2312");
            device.setTwoPillName(twoPillName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //4,第三个吃药时间 吃药名称(2+20)
        tag1[0] = band[57];
        // Third slot: time in bytes 56 and 57, name in bytes 58 to 77.
        tag1[1] = band[56];
        int minuteThree = bytesMinute(tag1);
        //根据分钟算时间
        int hoursThree = minuteThree / 60;
        device.setThreePillHour(hoursThree);
        device.setThreePillMinute(minuteThree - hoursThree * 60);

        nameBytes = new byte[20];
        for (int i = 0; i < nameBytes.length; i++) {
            nameBytes[i] = band[i + 58];
        }
        try {
            String threePillName = new String(nameBytes, "GB2312");
            device.setThreePillName(threePillName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        DataManager.getInstance().saveBindDevice(device);
    }



    /**
     * Decodes three alarms from the 52-byte echo and replaces the alarm list in DataManager. The
     * device object isn't changed.
     */
    private void getAlarmClock(Device device, byte[] band, HomeActivity homeActivity) {
        Log.e("fjh", "获取闹钟数");
        //开启闹钟
        byte on_three = band[23];
        // Each alarm is a 4-byte record starting at 12, 16 and 20, laid out as time low byte, time
        // high byte, repeat mask, on flag. The on flag must be exactly 0x01.
        byte on_two = band[19];
        byte on_one = band[15];

        byte dateOne = band[14];
        byte dateTwo = band[18];
        byte dateThree = band[22];

        byte[] tag = new byte[2];
        tag[0] = band[13];
        tag[1] = band[12];
        // Minutes since midnight are split as minutes / 60 and the remainder, so 450 becomes 7:30.
        int minuteOne = bytesMinute(tag);
        int hours = minuteOne / 60;
        int minute = minuteOne - hours * 60;

        AlarmClock alarmClockOne = new AlarmClock();
        AlarmClock alarmClockTwo = new AlarmClock();
        AlarmClock alarmClockThree = new AlarmClock();
        // The repeat mask becomes a 7-character bit string, then gets reversed so that character 0
        // is bit 0. For example, 0x05 gives "0000101" and then "1010000".
        String repeatOne = data2Binary(dateOne);
        repeatOne = reverse(repeatOne);
        alarmClockOne.setOpen(on_one == 0x01);
        alarmClockOne.setHour(hours);
        alarmClockOne.setMinute(minute);
        alarmClockOne.setRepeate(repeatOne);
        Log.e("fjh", "hours==" + hours + "===minuteOne===" + minute + "dateOneLength=====" + repeatOne);

        byte[] tag1 = new byte[2];
        tag1[0] = band[17];
        tag1[1] = band[16];
        int minuteTwo = bytesMinute(tag1);
        int hours1 = minuteTwo / 60;
        int minute1 = minuteTwo - hours1 * 60;

        String repeatTwo = data2Binary(dateTwo);
        repeatTwo = reverse(repeatTwo);
        alarmClockTwo.setOpen(on_two == 0x01);
        alarmClockTwo.setHour(hours1);
        alarmClockTwo.setMinute(minute1);
        alarmClockTwo.setRepeate(repeatTwo);

        tag1[0] = band[21];
        tag1[1] = band[20];
        int minuteThree = bytesMinute(tag1);
        int hours2 = minuteThree / 60;
        int minute2 = minuteThree - hours2 * 60;

        String repeatThree = data2Binary(dateThree);
        repeatThree = reverse(repeatThree);
        alarmClockThree.setOpen(on_three == 0x01);
        alarmClockThree.setHour(hours2);
        alarmClockThree.setMinute(minute2);
        alarmClockThree.setRepeate(repeatThree);
        ArrayList<AlarmClock> list = new ArrayList<AlarmClock>();
        list.add(alarmClockOne);
        list.add(alarmClockTwo);
        list.add(alarmClockThree);
        DataManager.getInstance().setAlarmClocks(list);
    }

    /**
     * 获得当天0点0分0秒的时间戳
     *
     * @param time
     * @return
     */
    public static long getZeroClockTimestamp(long time) {
        // Subtracts the time elapsed since local midnight, using the zone's raw offset with no
        // daylight saving. In UTC+8, 86,400,000 ms (08:00 local) minus (86,400,000 + 28,800,000) %
        // 86,400,000 = 28,800,000 gives 57,600,000, which is local midnight.
        return time - (time + TimeZone.getDefault().getRawOffset()) % (1000 * 3600 * 24);
    }

    /**
     * Decodes a heart-rate history frame. Bytes 17 to 20 are a little-endian start time in
     * seconds, and each byte from index 25 onward is one reading, taken two minutes after the one
     * before.
     */
    private void getHeartRate(Device device, byte[] band, HomeActivity homeActivity) {
        Log.e("llll","心率数据");
        List<HeartRateBean> heartRateBeanList = new ArrayList<>();
        if (band.length > 25) {
            int firstSlot = 25;
            byte[] bytes = new byte[4];
            // Reversed into big-endian order for bytes2Int. Appending "000" to the seconds value
            // multiplies it by 1000 to get milliseconds.
            bytes[0] = band[20];
            bytes[1] = band[19];
            bytes[2] = band[18];
            bytes[3] = band[17];
            //当前心率获取记录表中第一个心率的时间
            long timestampS = Long.parseLong(bytes2Int(bytes) + "000");
            //两分钟一个心率
            long currentStamp = System.currentTimeMillis();
            if (currentStamp - timestampS < 0){
                //心率记录有误，程序异常
                return;
            }
            // Only slots that can already have happened are read: a start time 10 minutes ago
            // gives 600,000 / 1000 / 60 / 2 = 5 slots, so indexes 25 to 29 are read. The loop is
            // also limited by the frame length.
            int endSlot = (int) ((currentStamp-timestampS)/1000/60/2);
            endSlot += 25;
            Log.e("fjh","currentUseMinute"+endSlot);
            for (int i = 25; i < endSlot && i < band.length; i++) {
                // A zero byte means the slot has no reading. It is skipped, but later slots keep
                // their own time offsets.
                if (band[i] == 0) {
                    continue;
                }
                HeartRateBean heartRateBean = new HeartRateBean();
                heartRateBean.setCurrentHeartRate(band[i] & 0xFF);
                //记录一下时间
                heartRateBean.setTimestamp(timestampS + ((i - firstSlot) * 2 * 60 * 1000));
                heartRateBeanList.add(heartRateBean);
            }
        }
        Log.e("fjh",heartRateBeanList.size()+"心率总个数");
        if (heartRateBeanList.size() > 0) {
            int max;
            int min;
            int current;
            long latestTime;
            // With a single reading, it serves as max, min and current. Otherwise the loops scan
            // for the extremes, and the last collected reading, which is also the newest, becomes
            // current.
            if (heartRateBeanList.size() == 1) {
                max = heartRateBeanList.get(0).getCurrentHeartRate();
                min = heartRateBeanList.get(0).getCurrentHeartRate();
                current = heartRateBeanList.get(0).getCurrentHeartRate();
                //必然是循环中最后一个
                latestTime = heartRateBeanList.get(0).getTimestamp();
            } else {
                //找最大心率
                max = heartRateBeanList.get(0).getCurrentHeartRate();
                min = heartRateBeanList.get(0).getCurrentHeartRate();
                for (int i = 1; i < heartRateBeanList.size(); i++) {
                    if (max < heartRateBeanList.get(i).getCurrentHeartRate()) {
                        max = heartRateBeanList.get(i).getCurrentHeartRate();
                    }
                }
                //找最小心率
                for (int i = 0; i < heartRateBeanList.size(); i++) {
                    if (min > heartRateBeanList.get(i).getCurrentHeartRate()) {
                        min = heartRateBeanList.get(i).getCurrentHeartRate();
                    }
                }
                Log.e("fjh","最大心率"+max+"===最小心率"+min);
                current = heartRateBeanList.get(heartRateBeanList.size() - 1).getCurrentHeartRate();
                //必然是循环中最后一个
                latestTime = heartRateBeanList.get(heartRateBeanList.size() - 1).getTimestamp();
            }
            //当前记录时间与上一次同步不是同一天,重置最大最小心率
            if (!Utils.isSameDay(latestTime, device.getLastGetHeartTime())) {
                device.setMinHeartNum(0);
                device.setMaxHeartNum(0);
            }
            // The current rate and time are replaced only when this batch is newer than the last
            // stored reading, so replaying an older frame can't roll the display back.
            if (latestTime > device.getLastGetHeartTime()) {
                device.setLastGetHeartTime(latestTime);
                if (current < 76) {
                    current = 76;
                }
                //当前心率
                device.setCurrentHeartNum(current);
            }
            // Any value under 76 is raised to 76 before storing, for max, min, current and the
            // saved history point alike.
            if (max < 76) {
                max = 76;
            }
            device.setMaxHeartNum(max);
            if (min < 76) {
                min = 76;
            }
            device.setMinHeartNum(min);
            Log.e("fjh","最小心率");
            DataManager.getInstance().saveBindDevice(device);
            ((HomePageFragment) homeActivity.getBaseFragments().get(1)).setHeartNum();
            // If the newest reading is not after the last reported time, nothing is added to local
            // history.
            long lastReportHeartTime = Preferences.getInstacne().getValues("last_heart_report_time", 0L);
            //需要保存的时间早于最近一次时间,不需要保存
            if (lastReportHeartTime > 0 && latestTime <= lastReportHeartTime) {
                return;
            }
            // Only the newest reading of the batch goes into local history, keyed by its
            // millisecond time. A reading at an existing key overwrites the rate in place.
            TreeMap<Long, HeartBeatBean> localHeartValues = DataManager.getInstance().getLocalHearts();
            if (localHeartValues == null) {
                localHeartValues = new TreeMap<>();
            }
            long timestamp = latestTime;
            //针对同一分钟多个心率的情况,按最后一个进行记录
            HeartBeatBean heartBeatBean = localHeartValues.get(timestamp);
            if (heartBeatBean == null) {
                heartBeatBean = new HeartBeatBean();
                localHeartValues.put(timestamp, heartBeatBean);
            }
            heartBeatBean.setTime(timestamp);
            heartBeatBean.setRate(current < 76 ? 76 : current);
            DataManager.getInstance().saveLocalHearts(localHeartValues);
        }

    }

    /**
     * Needs more than 132 bytes. Bytes 29 to 32 and 129 to 132 each hold a little-endian calorie
     * figure, and between them are 24 hourly records.
     */
    private void getStepNumber(Device device, byte[] band, HomeActivity homeActivity) {
        Log.e("llll","获取步数");

        if (band.length > 132) {
            byte[] calorieOne = new byte[4];
            //取出第一个卡路里
            for (int i = 0; i < 4; i++) {
                // Copying into index 3 − i reverses the bytes, turning the little-endian field
                // into the big-endian order that bytes2Int reads.
                calorieOne[4 - 1 - i] = band[i + 29];
            }
            int kArogyOne = bytes2Int(calorieOne);
            Log.e("fjh", "消耗的能量" + kArogyOne);
            //步频 里程
            List<StepNumberBean> stepNumberBeanList = new ArrayList<>();
            int hour = 0;
            // Offsets 33 to 125 in steps of 4 give 24 records, hours 0 to 23. Each record holds a
            // 2-byte little-endian step count and a 2-byte little-endian distance.
            for (int i = 33; i < 129; i += 4) {
                StepNumberBean stepNumberBean = new StepNumberBean();
                byte[] stepBytes = new byte[2];
                stepBytes[1] = band[i];
                stepBytes[0] = band[i + 1];
                int step = bytes2Int(stepBytes);
                stepNumberBean.setStepNumber(step);
                byte[] distanceBytes = new byte[2];
                distanceBytes[1] = band[i + 2];
                distanceBytes[0] = band[i + 3];
                int distance = bytes2Int(distanceBytes);
                stepNumberBean.setDistance(distance);
                stepNumberBean.setCurrentTime(hour);
                stepNumberBeanList.add(stepNumberBean);
                hour++;
            }

            byte[] calorieTotal = new byte[4];
            //取出第二个卡路里
            for (int i = 0; i < 4; i++) {
                calorieTotal[4 - 1 - i] = band[i + 129];
            }
            // The two calorie fields are added and then divided by 1000 with integer division, so
            // 70,000 and 30,500 give 100.
            int kArogyTotal = bytes2Int(calorieTotal);
            //总消耗的能量
            int calorie = (kArogyTotal+kArogyOne)/1000;
            Log.e("fjh", "总消耗能量" + calorie+"cancelEnergy"+kArogyOne+"getEnergy"+kArogyTotal );

            int walkNumber = 0;
            if (stepNumberBeanList.size()>0){
                for (int i = 0; i < stepNumberBeanList.size(); i++) {
                    Log.e("fjh",stepNumberBeanList.get(i).getDistance()+"路程"+i);
                    walkNumber+=stepNumberBeanList.get(i).getStepNumber();
                }
            }
            //总里程
            int distance = 0;
            if (stepNumberBeanList.size()>0){

                for (int i = 0; i < stepNumberBeanList.size(); i++) {
                    Log.e("fjh",stepNumberBeanList.get(i).getDistance()+"");
                    distance+=stepNumberBeanList.get(i).getDistance();
                }
            }
            Log.e("fjh","总里程"+distance);
            // The daily totals are the sums of the 24 hourly steps and distances; handWalkNum
            // converts the distance and reports the result.
            handWalkNum(device, walkNumber, homeActivity, calorie, distance);
        }
    }

    private void getSleepData(Device device, byte[] band, HomeActivity homeActivity) {
        Log.e("llll","获取睡眠时间"+band.length);
        // Header: bytes 13 and 14 give the segment length and bytes 15 and 16 give the segment
        // count, both little-endian. Segment data starts at 17. Frames of 22 bytes or fewer leave
        // both at 0 and are rejected by the guard below.
        byte[] recordCountBytes = new byte[2];
        byte[] segmentCountBytes = new byte[2];
        byte[] segmentLengthBytes = new byte[2];
        int number = 0;
        int length_one = 0;
        //判断睡眠数据是否有效
        if (band.length > 22) {
            //睡眠数据段
            segmentCountBytes[0] = band[16];
            segmentCountBytes[1] = band[15];
            segmentLengthBytes[0] = band[14];
            segmentLengthBytes[1] = band[13];
            //个数
            number = bytes2Int(segmentCountBytes);
            //长度
            length_one = bytes2Int(segmentLengthBytes);
        }

        // Rejects an empty count and segments shorter than 6 bytes, which need to hold the record
        // count at offsets 4 and 5. The long multiplication keeps count × length from overflowing
        // before it is compared with the bytes actually present.
        if (number <= 0 || length_one < 6 || (long) number * length_one > band.length - 17) {
            return;
        }
        //总长度
        int totalLength = number*length_one;

        byte[] dataAll = new byte[totalLength];
        System.arraycopy(band, 17 , dataAll, 0, dataAll.length);

        //获取反复的睡眠数据中有效数据
        byte[] lastValue = new byte[length_one];

        List<Integer> integerList = new ArrayList<>();
        //个数大于1
        if (number > 1) {
            // When there are several segments, the one whose first 4 bytes (little-endian) hold
            // the largest value is kept. On a tie, the earlier segment wins because the comparison
            // is strict.
            for (int i = 0; i < number; i++) {
                byte[] segment = new byte[length_one];
                //把一个段的数据 存入
                System.arraycopy(dataAll, i * length_one, segment, 0, length_one);
                //每个段开头的4字节
                byte[] startBytes = new byte[4];
                startBytes[3] = segment[0];
                startBytes[2] = segment[1];
                startBytes[1] = segment[2];
                startBytes[0] = segment[3];
                integerList.add(bytes2Int(startBytes));
            }
            //找出值最大的段
            int largestStart = integerList.get(0);
            int largestIndex = 0;
            for (int i = 0; i < integerList.size(); i++) {
                if (largestStart < integerList.get(i)) {
                    largestStart = integerList.get(i);
                    //这是最大的有效数字索引
                    largestIndex = i;
                }
            }

            System.arraycopy(dataAll, largestIndex * length_one, lastValue, 0, length_one);

        } else {
            System.arraycopy(dataAll, 0, lastValue, 0, length_one);
        }


        //时间数组
        List<SleepTimeDataBean> timeDataBeanList = new ArrayList<SleepTimeDataBean>();
        //睡眠时间数据的个数
        recordCountBytes[0] = lastValue[5];
        // Bytes 4 and 5 of the chosen segment give the number of 8-byte records, which begin at
        // offset 8.
        recordCountBytes[1] = lastValue[4];

        int timeSize = bytes2Int(recordCountBytes);
        //每条数据为4字节时间戳加4字节状态

        //入睡时间
        int beginSleep = 0;
        // The loop stops at the stated count or at the end of the segment, whichever comes first,
        // so a count larger than the segment can't read past it. Each record holds a 4-byte time
        // in seconds and a 4-byte status, both little-endian.
        for (int i = 8; i < (timeSize * 8) + 8 && i + 7 < lastValue.length; i += 8) {
            byte[] timeBytes = new byte[4];
            timeBytes[3] = lastValue[i];
            timeBytes[2] = lastValue[i + 1];
            timeBytes[1] = lastValue[i + 2];
            timeBytes[0] = lastValue[i + 3];
            //时间戳
            int timeStampFir = bytes2Int(timeBytes);
            //记录状态
            byte[] stateBytes = new byte[4];
            stateBytes[3] = lastValue[i + 4];
            stateBytes[2] = lastValue[i + 5];
            stateBytes[1] = lastValue[i + 6];
            stateBytes[0] = lastValue[i + 7];
            int sleep = bytes2Int(stateBytes);
            SleepTimeDataBean timeDataBean = new SleepTimeDataBean(sleep, timeStampFir);
            timeDataBeanList.add(timeDataBean);

        }

        List<SleepTimeDataBean> stopTimeList = new ArrayList<>();
        // Sleep start is the time of the last record with status 0 and a positive time. If there
        // is no such record, it stays 0.
        for (int i = 0; i < timeDataBeanList.size(); i++) {
            if (timeDataBeanList.get(i).getStatus() == 0) {
                if (timeDataBeanList.get(i).getTimestamp() > 0) {
                    //睡觉时间,取最后一个
                    beginSleep = timeDataBeanList.get(i).getTimestamp();
                }
            }
        }
        //获取每种睡眠状态持续的分钟数

        for (int i = 0; i < timeDataBeanList.size(); i++) {
            // Each record lasts until the next record's time, in whole minutes, and the last
            // record counts as 0. For example, records at 1000 s (status 0), 2800 s (status 1) and
            // 6400 s (status 2) give 30, 60 and 0 minutes.
            if (i < timeDataBeanList.size()-1) {
                //两个状态,总计时间
                int totalTime =((timeDataBeanList.get(i+1).getTimestamp() - timeDataBeanList.get(i).getTimestamp())/60);
                SleepTimeDataBean sleepTimeDataBean = new SleepTimeDataBean(timeDataBeanList.get(i).getStatus(), totalTime);
                stopTimeList.add(sleepTimeDataBean);
            }else {
                int totalTime = 0 ;
                SleepTimeDataBean sleepTimeDataBean = new SleepTimeDataBean(timeDataBeanList.get(i).getStatus(), totalTime);
                stopTimeList.add(sleepTimeDataBean);
            }
        }

        int likeSleepTime = 0;
        int deepSleepTime = 0;
        int meiTime = 0;
        for (int i = 0; i < stopTimeList.size(); i++) {
            // The minutes are summed by status: status 1 goes into likeSleepTime, 2 into
            // deepSleepTime and 3 into meiTime, while status 0 is not counted. In the example
            // above, likeSleepTime is 60.
            if (stopTimeList.get(i).getStatus() == 1) {
                likeSleepTime += stopTimeList.get(i).getTimestamp();
            }
            if (stopTimeList.get(i).getStatus() == 2) {
                deepSleepTime += stopTimeList.get(i).getTimestamp();
            }
            if (stopTimeList.get(i).getStatus() == 3) {
                meiTime += stopTimeList.get(i).getTimestamp();
            }
        }
        //睡眠开始时间
        String date = timeStamp2Date(beginSleep + "000");
        // date is the sleep start as "HH:mm" in the default time zone. handSleepData works out the
        // day from the same start time.
        handSleepData(device,beginSleep,homeActivity,meiTime,deepSleepTime,likeSleepTime,date);

    }

    /**
     * Stores one night's sleep on the device and in the local history, keyed by the sleep start's
     * calendar day.
     */
    private void handSleepData(Device device, int beginSleep, HomeActivity homeActivity,
                               int meiTime, int deepSleepTime, int likeSleepTime, String date) {

        // Appending "000" turns the seconds into milliseconds for Calendar.
        long timestamp = Long.parseLong(beginSleep + "000");
        Calendar c1 = Calendar.getInstance();
        Date date1 = new Date(timestamp);
        c1.setTime(date1);
        int year = c1.get(Calendar.YEAR);
        int month = c1.get(Calendar.MONTH) + 1;
        int day = c1.get(Calendar.DAY_OF_MONTH);
        String dateStr = Utils.getNewText(year) + "-" + Utils.getNewText(month) + "-" + Utils.getNewText(day);
        Log.e("fjh",dateStr+"睡眠数据");
        int totalSleep = meiTime + deepSleepTime + likeSleepTime;
        // A night with no light, deep or mei minutes is dropped before anything is shown or
        // stored.
        if (totalSleep <= 0) {
            return;
        }
        // The stored sleep date holds the day followed by a space and the start time. So for the
        // same day it compares greater than dateStr, and a second sync of that night leaves the
        // device values unchanged; only an empty value or one that sorts earlier is replaced.
        if (TextUtils.isEmpty(device.getSleepDate()) || (device.getSleepDate().compareTo(dateStr) < 0)) {
            device.setSleepDate(dateStr + " " + date);

            device.setTotalSleepTime(totalSleep);
            device.setSleepDeepTime(deepSleepTime);
            device.setAvgHeart(0);
            device.setSleepSimpleTime(likeSleepTime);
            DataManager.getInstance().saveBindDevice(device);
        }
        ((HomePageFragment) homeActivity.getBaseFragments().get(1)).setSleepData();
        //我的页面也要显示睡眠
        ((MeFragment) homeActivity.getBaseFragments().get(2)).setSleepData();
        // Local history isn't written for a day that sorts before the last reported sleep date.
        String lastReportSleepDate = Preferences.getInstacne().getValues("last_sleep_report_date", "");
        if (!TextUtils.isEmpty(lastReportSleepDate) && dateStr.compareTo(lastReportSleepDate) < 0) {
            return;
        }
        TreeMap<String, SleepDataBean> sleepDataBeans = DataManager.getInstance().getLocalSleepData();
        if (sleepDataBeans == null) {
            sleepDataBeans = new TreeMap<>();
        }
        // Uses one entry per day. A later sync of the same day overwrites its totals rather than
        // adding a second entry.
        SleepDataBean sleepData = sleepDataBeans.get(dateStr);
        if (sleepData == null) {
            sleepData = new SleepDataBean();
            sleepDataBeans.put(dateStr, sleepData);
        }
        sleepData.setTotalSleep(totalSleep);
        sleepData.setDate(dateStr);
        sleepData.setBeginSleep(date);

        sleepData.setShallowSleep(likeSleepTime);

        sleepData.setDeepSleep(deepSleepTime);
        sleepData.setSleepDetail("");
        sleepData.setAvg_heart_rate(0);
        DataManager.getInstance().saveLocalSleepData(sleepDataBeans);
    }

    public void getFileInfo() {
    }

    /**
     * Sends the first chunk of the file held by the application and records how many bytes were
     * consumed as the file index. The send buffer is always 200 bytes, so a shorter file goes out
     * padded with zeros.
     */
    public void fileUpLoad(Activity activity) {
        //准备发送OTA的数据
        byte[] fileData = BaseApplication.getBaseApplication().getFileData();
        byte[] sendByte = new byte[200];
        if (fileData != null ) {
            if (fileData.length > 200) {
                BaseApplication.getBaseApplication().setFileIndex(200);
                System.arraycopy(fileData, 0, sendByte, 0, sendByte.length);
            } else {
                BaseApplication.getBaseApplication().setFileIndex(fileData.length);
                System.arraycopy(fileData, 0, sendByte, 0, fileData.length);
            }
            BluetoothManager.getInstance().fileUpCon(sendByte);
            showProgressDialog(activity);
        }

    }

    /**
     * OTA升级连续发送
     * @param band
     */
    public void fileUpCon(byte[] band,Activity activity){

        // Called for each chunk acknowledgement. band[11] == 0 means the chunk was accepted. The
        // file index tells how much has been sent, and each call sends the next chunk, up to 200
        // bytes.
        byte[] fileData = BaseApplication.getBaseApplication().getFileData();
        if(band[11] == 0x00){  //0成功，1失败
            int index = BaseApplication.getBaseApplication().getFileIndex();
            // When the index reaches the file length, the transfer is complete: the time, city and
            // MAC are recorded, the dialog closes, the GPS flag is cleared and the listener is
            // told.
            if (fileData.length == index){
                Preferences.getInstacne().setValues("upFileSuccess",true);//上传成功

                long time = System.currentTimeMillis()/1000;
                //修改上传时间与上传城市以及上传MAC
                Preferences.getInstacne().setValues("epoTime", time);
                String saveCity = Preferences.getInstacne().getValues("currentCity","");
                Preferences.getInstacne().setValues("saveCity",saveCity);
                String currentMac = Preferences.getInstacne().getValues("currentMac","");
                Preferences.getInstacne().setValues("epoMac",currentMac);

                progressBar.setProgress(100);
                progreeText.setText(100+"%");
                progressBarDialog.dismiss();
                //只是把开关关了
                BaseApplication.getBaseApplication().setGpsStatus(false);
                // The listener is optional; it is called only when setOnGpsProgressListener has
                // supplied one.
                if (onGpsProgressListener != null){
                    onGpsProgressListener.setGpsProgressListener();
                }
                Toast.makeText(activity, "获取GPS信息成功", Toast.LENGTH_LONG).show();
            }else{
                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // Progress is index / length rounded to two decimals. For a 450-byte file, 200
                // acknowledged bytes give 0.44.
                double v = Double.parseDouble(df.format((float) index / fileData.length));
                progressBar.setProgress((int)(v*100));
                progreeText.setText((int) (v*100)+"%");
                //继续发送OTA的数据
                int leftAfterPiece = fileData.length - 200 - index;
                // Continuing the 450-byte example: after 200 bytes, 450 − 200 − 200 = 50 > 0, so
                // bytes 200 to 399 go out. After 400 bytes the result is negative, so the next
                // branch sends the last 50, and the following acknowledgement finds index equal to
                // length.
                if (leftAfterPiece > 0) {
                    byte[] sendByte = new byte[200];
                    BaseApplication.getBaseApplication().setFileIndex(index+200);
                    System.arraycopy(fileData,index,sendByte,0,sendByte.length);
                    BluetoothManager.getInstance().fileUpCon(sendByte);
                }else {
                    // Sends exactly the remaining bytes, not a padded 200-byte buffer, and moves
                    // the index to the file length.
                    int left = fileData.length - index;
                    if (left >0){
                            byte[] sendByte = new byte[left];
                            BaseApplication.getBaseApplication().setFileIndex(index+left);
                            System.arraycopy(fileData,index,sendByte,0,sendByte.length);
                            BluetoothManager.getInstance().fileUpCon(sendByte);
                        }
                }
            }
        }else  {
            // Any non-zero status ends the transfer: failure is recorded, the file info is
            // requested again and the progress dialog closes.
            Preferences.getInstacne().setValues("upFileSuccess",false);//上传失败
            BluetoothManager.getInstance().getFileInfo();
            progressBarDialog.dismiss();
            Toast.makeText(activity, "获取GPS信息失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Notified once when a file transfer completes successfully.
     */
    private OnGpsProgressListener onGpsProgressListener;

    public void setOnGpsProgressListener(OnGpsProgressListener onGpsProgressListener) {
        this.onGpsProgressListener = onGpsProgressListener;
    }

    /**
     * Reads the bytes as an unsigned big-endian number: {0x01, 0x02} gives 258. Two bytes give 0
     * to 65535. With four bytes, a set top bit makes the result negative.
     */
    public static int bytes2Int(byte[] bytes) {
        int value = 0;
        for(int i = 0; i < bytes.length; i++){
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }
    /**
     * Like bytes2Int, but only the low 4 bits of the first byte are kept, so a two-byte value is
     * at most 4095. For example, {0x12, 0x34} gives 0x234, which is 564.
     */
    public static int bytesMinute(byte[] bytes) {
        int value = 0;
        for(int i = 0; i < bytes.length; i++){
            //- 0xff 才是 8   0xf 才是4
            if (i == 0){
                value = (value << 8) | (bytes[i] & 0xf);
            }else{
                value = (value << 8) | (bytes[i] & 0xff);
            }
        }
        return value;
    }
    /**
     * 可以通过timestamp获取一天中的时间, 例如10：22
     * @param timestamp
     * @return
     */
    public static String timeStamp2Date (String timestamp) {
        // The argument is a millisecond count written as text. A null argument returns null;
        // otherwise the result is the time of day in the default time zone.
        String date = null;
        if (timestamp != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            date = sdf.format(new Date(Long.parseLong(timestamp)));
        }
        return date;
    }

    /**
     * band[11] == 0x01 turns the drinking reminder on, and any other value turns it off. The
     * device is persisted either way.
     */
    private void getDrinkingData(byte[] band, Device device) {
        Log.e("fjh", "喝水提醒");
        if (band[11] == 0x01) {
            //喝水提醒开启
            device.setDrinkRemind(1);
        } else {
            device.setDrinkRemind(0);
        }
        DataManager.getInstance().saveBindDevice(device);
    }


    /**
     * The binary string is read back as a decimal integer so that %07d can pad it with zeros: 5
     * gives "101", then 101, then "0000101".
     */
    public String data2Binary(int b){
        b = Integer.parseInt(Integer.toBinaryString(b));
        return String.format("%07d",b);
    }

    /**
     * Returns the characters in reverse order, so "0000101" becomes "1010000".
     */
    public String reverse(String s) {
        char[] array = s.toCharArray();
        char[] rt = new char[s.length()];
        for (int i = s.length() - 1, j = 0; i >= 0; i--, j++){
            rt[j] = array[i];
        }
        return String.valueOf(rt);
    }
}
