/*
 * Shows the bound wearable's picture, name, MAC address, battery, connection state and settings
 * rows in a side panel, and turns taps on those rows into setting changes or page openings.
 * resetDeviceInfo reads the bound Device from DataManager and picks which rows are visible by
 * device type. onClick toggles a field on that same Device, saves it back through DataManager,
 * sends it over BluetoothManager and rewrites the row text. The host must call setHomeActivity, or
 * loading dialogs, reconnect checks and GPS sync are skipped. A reconnect check runs on a Handler
 * every five seconds, up to three times, and ends in a retry-or-settings dialog.
 */
package com.solbetro.cherywatch.widgets;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.dfu.AirUpgradeActivity;
import com.solbetro.cherywatch.fragment.AddDeviceFragment;
import com.solbetro.cherywatch.fragment.EditDeviceNameFragment;
import com.solbetro.cherywatch.fragment.MyDialogFragment;
import com.solbetro.cherywatch.interfaces.OnGpsProgressListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.manager.IDataChangeListener;
import com.solbetro.cherywatch.utils.Preferences;

import java.util.HashMap;

/**
 * Acts as the click listener for every row, as a DataManager change listener from construction,
 * and as the GPS progress listener only after a sync has been started from the gps_info row.
 */
public class RightDrawLayoutView extends FrameLayout implements View.OnClickListener, IDataChangeListener, OnGpsProgressListener {

    private HomeActivity mHomeActivity;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the view, normally
     * the UI thread; delayed reconnect checks therefore run where touching views is allowed.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts reconnect checks that still found no connection in the current round; it is reset to
     * 0 before each round, and the round stops once it reaches 3.
     */
    private int bleConnect = 0;
    public RightDrawLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_device_function, this);
        LinearLayout root = findViewById(R.id.llRoot);
        // Only children of llRoot that carry a tag are wired here; that tag is a fragment class
        // name, which onClick's tag branch uses to open a page.
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            if (child.getTag() != null) {
                child.setOnClickListener(this);
            }
        }
        // These views have no tag, so they are wired by id and handled in onClick's switch;
        // llVersion is left out here because setDeviceVersion wires it only once a version is
        // known.
        findViewById(R.id.tvAddDevice).setOnClickListener(this);
        findViewById(R.id.tvFindDevice).setOnClickListener(this);
        findViewById(R.id.llFindPhone).setOnClickListener(this);
        findViewById(R.id.llLuminanceLevel).setOnClickListener(this);
        findViewById(R.id.llShakeLevel).setOnClickListener(this);
        findViewById(R.id.llHand).setOnClickListener(this);
        findViewById(R.id.llTargetRemind).setOnClickListener(this);
        findViewById(R.id.llRecover).setOnClickListener(this);
        findViewById(R.id.tvTakePhoto).setOnClickListener(this);
        findViewById(R.id.llDrinkRemind).setOnClickListener(this);
        findViewById(R.id.connect_ble).setOnClickListener(this);
        findViewById(R.id.remote_start).setOnClickListener(this);
        findViewById(R.id.gps_info).setOnClickListener(this);
        // After registering, onDataChange can hide the reconnect loading dialog when the watch
        // reports a single 0x00 byte.
        DataManager.getInstance().addDataChangeListener(this);
        // Fills the panel from the stored device at once, so it is correct even before any
        // Bluetooth event arrives.
        resetDeviceInfo();
    }
    private void setGpsStatus(){
        // A true status means the stored GPS data needs syncing, so the marker circle is shown
        // next to the out-of-date text; otherwise the circle is hidden.
        if (BaseApplication.getBaseApplication().isGpsStatus()){
            ((TextView) findViewById(R.id.gps_status)).setText("GPS信息已过期，请同步");
            findViewById(R.id.gps_circle).setVisibility(View.VISIBLE);
        }else{
            ((TextView) findViewById(R.id.gps_status)).setText("GPS信息已同步");
            findViewById(R.id.gps_circle).setVisibility(View.GONE);
        }
    }
    public void setHomeActivity(HomeActivity activity) {
        mHomeActivity = activity;
    }

    /**
     * Zero or a negative value hides the label entirely; the icon thresholds are checked in order,
     * for example 8 gives battery_1, 25 gives battery_2, 60 gives battery_4 and 80 keeps the
     * default battery_5.
     */
    public void setDeviceBattery(int battery) {
        TextView tv = findViewById(R.id.tvBattery);
        if (battery <= 0) {
            tv.setVisibility(INVISIBLE);
        } else {
            tv.setVisibility(VISIBLE);
            int resId = R.drawable.device_battery_5;
            if (battery < 10) {
                resId = R.drawable.device_battery_1;
            } else if (battery <= 25) {
                resId = R.drawable.device_battery_2;
            } else if (battery <= 50) {
                resId = R.drawable.device_battery_3;
            } else if (battery <= 75) {
                resId = R.drawable.device_battery_4;
            }
            tv.setText(battery + "%");
            Drawable d = getResources().getDrawable(resId);
            // setCompoundDrawables draws only within the drawable's bounds, so without setBounds
            // the icon would have zero size and not appear.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tv.setCompoundDrawables(d, null, null, null);
        }
    }

    public void setDeviceVersion(String version) {
        ((TextView) findViewById(R.id.tvVersion)).setText(version);
        // The firmware page needs the watch's version, so the row opens it once that is known.
        findViewById(R.id.llVersion).setOnClickListener(this);
    }

    /**
     * Takes a string resource id (wlj or ylj in this class), not text, and resolves it against the
     * view's resources.
     */
    public void setConnectState(int resId) {
        TextView tvConnecting = findViewById(R.id.tvConnectState);
        tvConnecting.setText(getResources().getString(resId));
    }

    public void resetDeviceInfo() {
        Device bindDevice = DataManager.getInstance().getBindDevice();
        LinearLayout root = findViewById(R.id.llRoot);
        // The last child of llRoot is left out of the loop, so its visibility is never changed
        // here; with 10 children, indices 0 to 8 are handled.
        int count = root.getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            Object tag = child.getTag();
            // With no bound device, only the row tagged with AddDeviceFragment's class name stays
            // visible; with a device, every row in the loop is shown and the type branches below
            // hide some again.
            if(bindDevice==null) {
                if (tag != null && tag.equals(AddDeviceFragment.class.getName())) {
                    child.setVisibility(VISIBLE);
                } else {
                    child.setVisibility(GONE);
                }
            } else {
                child.setVisibility(VISIBLE);
            }
        }

        TextView tvDeviceName = findViewById(R.id.tvDeviceName);
        TextView tvBattery = findViewById(R.id.tvBattery);
        TextView tvMacAddress = findViewById(R.id.tvMacAddress);
        TextView tvDeviceMacAddress = findViewById(R.id.tvDeviceAddress);
        ImageView ivDevice = findViewById(R.id.ivDevice);
        findViewById(R.id.ivDevice).setOnClickListener(this);
        if (bindDevice == null) {
            findViewById(R.id.ivDevice).setVisibility(INVISIBLE);
            findViewById(R.id.tvConnectState).setVisibility(INVISIBLE);
            tvBattery.setVisibility(INVISIBLE);
            // Resource 0 clears the image so no picture of a previous device remains.
            ivDevice.setImageResource(0);
            tvMacAddress.setText("");
            tvDeviceName.setText(getContext().getString(R.string.wbdrhsb));
            tvDeviceName.setOnClickListener(null);
            tvDeviceName.setCompoundDrawables(null, null, null, null);
            // Returns early so none of the device-specific fields below are read from a null
            // Device.
            return;
        } else {
            ((TextView)findViewById(R.id.tvSitRemindTime)).setText(getResources().getString(bindDevice.getSitTimeSwitch() == 1 ? R.string.dk : R.string.gb));
            findViewById(R.id.tvSitTip).setVisibility(GONE); //久坐提醒提示

            // Type 0 and type 1 each have their own picture and every other value gets the third;
            // below, types 0 and 2 are handled as bands and type 1 as a watch, so any other type
            // gets neither branch's row changes.
            int deviceType = bindDevice.getDevice_type();
            if (deviceType == 0) {
                ivDevice.setImageResource(R.drawable.binding_wristband_hx03);
            } else if(deviceType == 1) {
                ivDevice.setImageResource(R.drawable.binding_watch_hw10h);
            } else {
                ivDevice.setImageResource(R.drawable.binding_watch_hw31);
            }

            findViewById(R.id.ivDevice).setVisibility(VISIBLE);
            findViewById(R.id.tvConnectState).setVisibility(VISIBLE);
            findViewById(R.id.tvMacAddress).setVisibility(VISIBLE);
            tvMacAddress.setText(bindDevice.getMacAddress());
            int resId;
            // Either a missing Bluetooth service or a lost connection shows the wlj state; only a
            // live connection shows ylj.
            if (BluetoothManager.getInstance().isBluetoothServiceNull() || !BluetoothManager.getInstance().isConnectDevice()) {
                resId = R.string.wlj;
            } else {
                resId = R.string.ylj;
            }
            setConnectState(resId);
            // Custom names are stored per MAC address; when one exists the label reads
            // "custom(device name)", for example "Office(HX-01)", otherwise only the device name.
            HashMap<String, String> names = DataManager.getInstance().getDeviceNames();
            if(names != null && !TextUtils.isEmpty(names.get(bindDevice.getMacAddress()))){
                tvDeviceName.setText(names.get(bindDevice.getMacAddress()) + "(" + bindDevice.getDevice_name() + ")");
            }else {
                tvDeviceName.setText(bindDevice.getDevice_name());
            }

            // The edit icon on the right of the name, together with the listener below, lets a tap
            // on the name open EditDeviceNameFragment.
            Drawable d = getResources().getDrawable(R.drawable.edit_1);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tvDeviceName.setCompoundDrawables(null, null, d, null);
            tvDeviceName.setOnClickListener(this);
            // Without a stored version the version row is never made clickable.
            if (!TextUtils.isEmpty(bindDevice.getVersion())) {
                setDeviceVersion(bindDevice.getVersion());
            }
            tvBattery.setVisibility(VISIBLE);
            setGpsStatus();
            setDeviceBattery(bindDevice.getBattery());
            tvDeviceMacAddress.setText(bindDevice.getMacAddress());
            // Types 0 and 2 take the band branch; type 2 differs only in hiding the luminance row.
            boolean isFitness = bindDevice.getDevice_type() == 0 || deviceType == 2;
            boolean isWatch = bindDevice.getDevice_type() == 1;
            if (isFitness) {
                findViewById(R.id.llLuminanceLevel).setVisibility(deviceType == 2 ? GONE : VISIBLE);
                findViewById(R.id.llShakeLevel).setVisibility(VISIBLE);
                findViewById(R.id.llTargetRemind).setVisibility(VISIBLE);
                findViewById(R.id.llFindPhone).setVisibility(VISIBLE);
                findViewById(R.id.llRecover).setVisibility(VISIBLE);
                findViewById(R.id.llDrinkRemind).setVisibility(GONE);
                findViewById(R.id.tvTakePhoto).setVisibility(GONE);
                findViewById(R.id.tvWatchStyle).setVisibility(GONE); //默认隐藏表盘样式选择
                // Band types hide the version row even though setDeviceVersion may have made it
                // clickable just above.
                findViewById(R.id.llVersion).setVisibility(GONE); //固件升级只支持手表
                TextView tvLuminance = findViewById(R.id.tvLuminanceLevel);
                // The level is turned into a resource name such as qd_2 and looked up by name;
                // getIdentifier returns 0 when no such string exists, and getString(0) then
                // throws, so stored levels must match a qd_ string (the level dialog offers qd_0
                // to qd_2).
                String quanguangdengji = "qd_" + bindDevice.getLuminance();
                int id = getResources().getIdentifier(quanguangdengji, "string", getContext().getPackageName());
                tvLuminance.setText(getContext().getString(id));

                TextView tvShake = findViewById(R.id.tvShakeLevel);
                String zhendongdengji = "qd_" + bindDevice.getShakeLevel();
                id = getResources().getIdentifier(zhendongdengji, "string", getContext().getPackageName());
                tvShake.setText(getContext().getString(id));

                TextView tvRemind = findViewById(R.id.tvTargetRemind);
                tvRemind.setText(getContext().getString(bindDevice.getTargetRemind() == 1 ? R.string.dk : R.string.gb));

                TextView tvFindPhone = findViewById(R.id.tvFindPhoneSwitch);
                tvFindPhone.setText(getContext().getString(bindDevice.getFindPhoneFunction() == 1 ? R.string.dk : R.string.gb));
            } else if(isWatch){
                findViewById(R.id.llLuminanceLevel).setVisibility(GONE);
                findViewById(R.id.llShakeLevel).setVisibility(GONE);
                findViewById(R.id.llTargetRemind).setVisibility(GONE);
                findViewById(R.id.llFindPhone).setVisibility(GONE);
                findViewById(R.id.llRecover).setVisibility(GONE);
                findViewById(R.id.tvWatchStyle).setVisibility(GONE); //默认隐藏表盘样式选择
                TextView tvDrink = findViewById(R.id.tvDrinkRemind);
                tvDrink.setText(getContext().getString(bindDevice.getDrinkRemind() == 1 ? R.string.dk : R.string.gb));

            }
            // The hand and remote rows are filled for every bound device type, after either
            // branch.
            TextView tvHand = findViewById(R.id.tvHand);
            tvHand.setText(getContext().getString(bindDevice.getHandSwitch() == 1 ? R.string.dk : R.string.gb));

            TextView tvRemote = findViewById(R.id.remote_status);
            tvRemote.setText(getContext().getString(bindDevice.getRemoteStatus() == 1 ? R.string.dk : R.string.gb));
        }
    }

    @Override
    public void onClick(View v) {
        // Rows wired by id have no tag, so an empty class name routes to the switch and any tag
        // routes to opening a fragment page.
        String className = (String) v.getTag();
        if (TextUtils.isEmpty(className)) {
            switch (v.getId()) {
                case R.id.tvFindDevice:
                    BluetoothManager.getInstance().findDevice();
                    ((BaseActivity) getContext()).showToast(R.string.findevice);
                    break;
                case R.id.llFindPhone: {
                    // These rows are only visible when a device is bound (see resetDeviceInfo), so
                    // the Device is read here without a null check.
                    Device bindDevice = DataManager.getInstance().getBindDevice();
                    // The toggle maps 1 to 0 and any other value to 1, so an unset value switches
                    // on.
                    int value = (bindDevice.getFindPhoneFunction() == 1) ? 0 : 1;
                    bindDevice.setFindPhoneFunction(value);
                    DataManager.getInstance().saveBindDevice(bindDevice);
                    // Find-phone changes are sent as the full parameter set (sport target, device,
                    // user info), not as a single-switch command.
                    BluetoothManager.getInstance().setDeviceParams(DataManager.getInstance().getSportTarget(),
                            bindDevice,DataManager.getInstance().getMyUserInfo());
                    ((TextView) findViewById(R.id.tvFindPhoneSwitch)).setText(getContext().getString(value == 1 ? R.string.dk : R.string.gb));
                }
                break;
                case R.id.llLuminanceLevel:
                    showSelectRepeatDialog(getContext().getString(R.string.ldtj), R.id.llLuminanceLevel);
                    break;
                case R.id.llShakeLevel:
                    showSelectRepeatDialog(getContext().getString(R.string.zdqd), R.id.llShakeLevel);
                    break;
                case R.id.llHand: {
                    Device bindDevice = DataManager.getInstance().getBindDevice();
                    int value = (bindDevice.getHandSwitch() == 1) ? 0 : 1;
                    bindDevice.setHandSwitch(value);
                    DataManager.getInstance().saveBindDevice(bindDevice);
                    // Band types send the full parameter set, the watch type sends a single hand
                    // command, and any other type only saves locally.
                    if (bindDevice.getDevice_type() == 0 || bindDevice.getDevice_type() == 2) {
                        BluetoothManager.getInstance().setDeviceParams(DataManager.getInstance().getSportTarget(),
                                bindDevice,DataManager.getInstance().getMyUserInfo());
                    } else if (bindDevice.getDevice_type() == 1) {
                        BluetoothManager.getInstance().setHandSwitch(value);
                    }
                    ((TextView) findViewById(R.id.tvHand)).setText(getContext().getString(value == 1 ? R.string.dk : R.string.gb));
                }
                break;
                // The target reminder is only saved and shown; no Bluetooth command is sent for it
                // here.
                case R.id.llTargetRemind: {
                    Device bindDevice = DataManager.getInstance().getBindDevice();
                    int value = (bindDevice.getTargetRemind() == 1) ? 0 : 1;
                    bindDevice.setTargetRemind(value);
                    DataManager.getInstance().saveBindDevice(bindDevice);
                    ((TextView) findViewById(R.id.tvTargetRemind)).setText(getContext().getString(value == 1 ? R.string.dk : R.string.gb));
                }
                break;
                case R.id.tvTakePhoto:
                    ((BaseActivity) getContext()).goCameraFragment();
                    break;
                case R.id.connect_ble:
                    // When already connected, only a toast is shown and no reconnect round starts.
                    if (BluetoothManager.getInstance().isConnectDevice()) {
                        ((BaseActivity) getContext()).showToast(R.string.device_connect);
                    } else {
                        Device bindDevice1 = DataManager.getInstance().getBindDevice();
                        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // If the adapter is off, enable() asks to switch it on and nothing else
                        // happens; a second tap starts the reconnect.
                        if (bluetoothAdapter.isEnabled()) {
                            if (!TextUtils.isEmpty(bindDevice1.getMacAddress())) {
                                // Resetting the counter before the round gives the check chain its
                                // full three attempts; the old link is dropped before connecting
                                // again.
                                bleConnect = 0;
                                BluetoothManager.getInstance().disConnectDevice();
                                if (mHomeActivity != null) {
                                    mHomeActivity.showLoadingDialog("重连蓝牙中。。。", true, -1);
                                }
                                BluetoothManager.getInstance().connectDevice(bindDevice1.getMacAddress());
                                // The first check runs five seconds later; setReConnectTime keeps
                                // retrying from there.
                                setReConnectTime(5000);//5s后检查连接状态
                            } else {
                                ((BaseActivity) getContext()).showToast("无法获取到蓝牙MAC地址，请解绑重连");
                            }
                        } else {
                            bluetoothAdapter.enable();
                        }
                    }
                    break;
                case R.id.llRecover:
                    showRecoverDeviceDialog();
                    break;
                case R.id.tvDeviceName:
                    ((BaseActivity) getContext()).gotoPager(EditDeviceNameFragment.class, null);
                    break;
                case R.id.llVersion: {
                    Device bindDevice = DataManager.getInstance().getBindDevice();
                    // EXCEED- (星途) watches take the server's "XT" firmware (DfuM), chery- watches the "XW" one (DfuV).
                    boolean isXT = bindDevice.getDevice_name().startsWith("EXCEED-");
                    // The upgrade page receives the device's current version plus the server
                    // version and download URL of the firmware line chosen by isXT.
                    Intent intent = new Intent(getContext(), AirUpgradeActivity.class);
                    intent.putExtra("deviceName", bindDevice.getDevice_name());
                    intent.putExtra("macAddress", bindDevice.getMacAddress());
                    intent.putExtra("currentVersion", bindDevice.getVersion());
                    intent.putExtra("serviceVersion", isXT ? DataManager.getInstance().getDfuMModelVersion() : DataManager.getInstance().getDfuVModelVersion());
                    intent.putExtra("serviceUrl", isXT ? DataManager.getInstance().getDfuMUrl() : DataManager.getInstance().getDfuVUrl());
                    getContext().startActivity(intent);
                }
                break;
                // The new remote value is saved and shown before the command is sent, so the row
                // reflects it even if the send does not reach the watch.
                case R.id.remote_start: {
                    Device bindDevice = DataManager.getInstance().getBindDevice();
                    int value = (bindDevice.getRemoteStatus() == 1) ? 0 : 1;
                    bindDevice.setRemoteStatus(value);
                    DataManager.getInstance().saveBindDevice(bindDevice);
                    ((TextView) findViewById(R.id.remote_status)).setText(getContext().getString(value == 1 ? R.string.dk : R.string.gb));
                    BluetoothManager.getInstance().setRemote(value);
                }
                break;
                // The drink reminder is sent as a single switch command rather than the full
                // parameter set.
                case R.id.llDrinkRemind:{
                    Device bindDevice = DataManager.getInstance().getBindDevice();
                    int value = (bindDevice.getDrinkRemind() == 1) ? 0 : 1;
                    bindDevice.setDrinkRemind(value);
                    DataManager.getInstance().saveBindDevice(bindDevice);

                    ((TextView)findViewById(R.id.tvDrinkRemind)).setText(getContext().getString(value == 1 ? R.string.dk : R.string.gb));
                    BluetoothManager.getInstance().setDrinkRemindSwitch(value);

                }
                break;
                case R.id.gps_info:
                    if (mHomeActivity!=null){
                        // Passes the current time in whole seconds (1,700,000,000,123 ms becomes
                        // 1,700,000,000), the saved city and the epoMac value, both read from
                        // Preferences with "" as default; the returned flag says whether a sync is
                        // needed.
                        boolean needsSync = mHomeActivity.setStartFile((System.currentTimeMillis()) / 1000,Preferences.getInstacne().getValues("saveCity",""),
                                Preferences.getInstacne().getValues("epoMac",""));
                        if (!needsSync) {
                            ((TextView) findViewById(R.id.gps_status)).setText("GPS信息已同步");
                            findViewById(R.id.gps_circle).setVisibility(View.GONE);
                        }else{
                            ((TextView) findViewById(R.id.gps_status)).setText("GPS信息已过期，请同步");
                            findViewById(R.id.gps_circle).setVisibility(View.VISIBLE);
                        }
                        // Only when a sync starts does this view register for GPS progress, so
                        // setGpsProgressListener can switch the label to synced when it finishes.
                        if (needsSync){
                            mHomeActivity.showStartFileDialog(getContext());
                            mHomeActivity.getParseData().setOnGpsProgressListener(this);
                        }
                        else {
                            ((BaseActivity) getContext()).showToast("GPS信息已同步");
                            findViewById(R.id.gps_circle).setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The add-device page is blocked while a device is bound; a toast is shown and no page
            // opens.
            if (className.contains("AddDeviceFragment")) {
                if (DataManager.getInstance().getBindDevice() != null) {
                    ((BaseActivity) getContext()).showToast(R.string.ybsjzkybdygsh);
                    return;
                }
            } else if (className.contains("SitLongRemindFragment")) {
                Device bindDevice = DataManager.getInstance().getBindDevice();
                if (bindDevice.getDevice_type() == 1) {
                    int value = (bindDevice.getSitTimeSwitch() == 1) ? 0 : 1;
                    bindDevice.setSitTimeSwitch(value);
                    BluetoothManager.getInstance().setSitTimeSwitch(value);
                    DataManager.getInstance().saveBindDevice(bindDevice);
                    ((TextView)findViewById(R.id.tvSitRemindTime)).setText(getResources().getString(value == 1 ? R.string.dk : R.string.gb));
                    return;
                }
            }
            // Every other tag opens EmptyActivity, which receives the fragment class name in the
            // FRAGMENT_NAME extra.
            Intent intent = new Intent(getContext(), EmptyActivity.class);
            intent.putExtra("FRAGMENT_NAME", className);
            getContext().startActivity(intent);
        }
    }

    /**
     * Asks for confirmation before a factory restore. On confirm, the stored device is replaced by
     * a fresh Device that keeps only the name, MAC and type, so every other setting returns to
     * Device defaults.
     */
    private void showRecoverDeviceDialog() {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_two_btn_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                ((TextView) view.findViewById(R.id.tv1)).setText(getResources().getString(R.string.hfccsz));
                ((TextView) view.findViewById(R.id.tv2)).setText(getResources().getString(R.string.qdhfccsz));
                // Both buttons report to onViewClick, where only btn2 confirms the restore.
                dialogFragment.setDialogViewsOnClickListener(view, R.id.btn1, R.id.btn2);
            }

            @Override
            public void onViewClick(int id) {
                switch (id) {
                    case R.id.btn2:
                        Device bindDevice = DataManager.getInstance().getBindDevice();
                        Device device = new Device();
                        device.setDevice_name(bindDevice.getDevice_name());
                        device.setMacAddress(bindDevice.getMacAddress());
                        device.setDevice_type(bindDevice.getDevice_type());
                        // The reset Device is saved before the restore command is sent; the panel
                        // is not refreshed here.
                        DataManager.getInstance().saveBindDevice(device);
                        BluetoothManager.getInstance().recoverDevice();
                        break;
                }
            }
        });
        dialogFragment.show(((BaseActivity) getContext()).getSupportFragmentManager(), "MyDialogFragment");
    }

    /**
     * Opens a level picker for either luminance or shake, chosen by the row id passed in; row llN
     * of the layout stands for level N-1 and only the first three rows are used, so levels run
     * from 0 to 2.
     */
    private void showSelectRepeatDialog(final String title, final int id) {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_select);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
                // The bound Device is read once when the dialog view is built, and the row
                // listeners below change and save that same instance.
                final Device device = DataManager.getInstance().getBindDevice();
                for (int i = 1; i < 7; i++) {
                    LinearLayout llRoot = view.findViewById(getResources().getIdentifier("ll" + i, "id", getContext().getPackageName()));
                    View line = view.findViewById(getResources().getIdentifier("line" + i, "id", getContext().getPackageName()));
                    // Rows 4 to 6 are hidden, and their separators only when present, hence the
                    // null check; the separator under row 3 is hidden because it is the last
                    // visible row.
                    if (i > 3) {
                        llRoot.setVisibility(GONE);
                        if (line != null) {
                            line.setVisibility(GONE);
                        }
                    } else {
                        if (i == 3) {
                            line.setVisibility(GONE);
                        }
                        if (id == R.id.llLuminanceLevel) {
                            // Child 1 of each row is the mark shown only for the current level;
                            // luminance 1, for example, shows the mark in ll2.
                            View v = llRoot.getChildAt(1);
                            v.setVisibility(device.getLuminance() == i - 1 ? VISIBLE : GONE);
                        } else if (id == R.id.llShakeLevel) {
                            View v = llRoot.getChildAt(1);
                            v.setVisibility(device.getShakeLevel() == i - 1 ? VISIBLE : GONE);
                        }
                        TextView tv = (TextView) llRoot.getChildAt(0);
                        String text = "qd_" + (i - 1);
                        int res = getResources().getIdentifier(text, "string", getContext().getPackageName());
                        tv.setText(getContext().getString(res));
                    }
                    // Every row, hidden ones included, gets its number as tag so the shared click
                    // code can turn it back into a level.
                    llRoot.setTag(i);
                    llRoot.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping ll3 gives tag 3, level 2, and the label text qd_2.
                            int level = (Integer) v.getTag();
                            if (id == R.id.llLuminanceLevel) {
                                device.setLuminance(level -1);
                                TextView tvLuminance = findViewById(R.id.tvLuminanceLevel);
                                String text = "qd_" + (level -1);
                                int res = getResources().getIdentifier(text, "string", getContext().getPackageName());
                                tvLuminance.setText(getContext().getString(res));
                            } else if (id == R.id.llShakeLevel) {
                                device.setShakeLevel(level -1);
                                TextView tvShake = findViewById(R.id.tvShakeLevel);
                                String text = "qd_" + (level-1);
                                int res = getResources().getIdentifier(text, "string", getContext().getPackageName());
                                tvShake.setText(getContext().getString(res));
                            }
                            // The change is saved and then sent as the full parameter set before
                            // the dialog closes.
                            DataManager.getInstance().saveBindDevice(device);
                            BluetoothManager.getInstance().setDeviceParams(DataManager.getInstance().getSportTarget(),
                                    device,DataManager.getInstance().getMyUserInfo());
                            dialogFragment.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onViewClick(int id) {

            }
        });
        dialogFragment.show(((BaseActivity) getContext()).getSupportFragmentManager(), "MyDialogFragment");
    }

    /**
     * Each run stops once connected and hides the loading dialog; otherwise it counts the miss and
     * retries while the count is below 3. Starting from 0, misses at 5 s, 10 s and 15 s give
     * counts 1, 2 and 3, so two retries follow the first connect, and the third miss ends in the
     * unbind dialog.
     */
    private void setReConnectTime(long time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Device bindDevice = DataManager.getInstance().getBindDevice();
                // If the device was unbound meanwhile, the chain stops without a dialog.
                if (bindDevice != null) {
                    boolean isConect=BluetoothManager.getInstance().isConnectDevice();
                    if (isConect) {
                        if (mHomeActivity != null) {
                            mHomeActivity.hideLoadingDialog();
                        }

                        return;
                    }
                    bleConnect = bleConnect + 1;
                    isConect=BluetoothManager.getInstance().isConnectDevice();
                    if (!isConect && bleConnect < 3) {
                        BluetoothManager.getInstance().connectDevice(bindDevice.getMacAddress());
                        setReConnectTime(5000);//5s后检查连接状态
                    }
                    // The dialog appears only when a host activity is set, since it is built on
                    // mHomeActivity.
                    if(bleConnect==3){
                        if (mHomeActivity != null) {
                            mHomeActivity.hideLoadingDialog();
                            isConect=BluetoothManager.getInstance().isConnectDevice();
                            if (!isConect) {
                                showUnbindDialog(mHomeActivity);
                            }
                        }
                    }
                }
            }
        }, time);
    }

    /**
     * Confirm starts a new check round without calling connectDevice itself; cancel closes the
     * dialog and opens the system Bluetooth settings.
     */
    private void showUnbindDialog(Context context) {
        final Dialog unbindDialog = new Dialog(context, R.style.TemperatureDialog);
        View view = View.inflate(context, R.layout.dialog_unbind_devices, null);
        TextView btn1 = view.findViewById(R.id.confirm);
        TextView btn2 = view.findViewById(R.id.cancel);
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeActivity != null) {
                    mHomeActivity.showLoadingDialog("重连蓝牙中。。。", true, -1);
                }
                setReConnectTime(5000);//5s后检查连接状态
                // The reset happens before the delayed check fires five seconds later, so that
                // round still starts counting from 0.
                bleConnect = 0;
                unbindDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDialog.dismiss();
                if (mHomeActivity != null) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    mHomeActivity.startActivity(intent);
                }
            }
        });
        Window window = unbindDialog.getWindow();
        // Gravity is set on the window's attributes object; setTemperatureLayoutParams then writes
        // those attributes back together with the full-screen size.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        unbindDialog.setContentView(view);
        setTemperatureLayoutParams(context, unbindDialog);
        unbindDialog.show();
    }

    /**
     * 设置dialog宽高为全屏
     */
    private static void setTemperatureLayoutParams(Context context, Dialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Changed LayoutParams take effect only once passed back with setAttributes.
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onDataChange(byte[] bytes) {
        // Only a one-byte payload equal to 0x00 hides the loading dialog; any other data is
        // ignored here.
        if (bytes != null && bytes.length == 1 && bytes[0] == 0x00) {
            if (mHomeActivity != null) {
                mHomeActivity.hideLoadingDialog();
            }
        }
    }

    @Override
    public void setGpsProgressListener() { //gps同步成功
        ((TextView) findViewById(R.id.gps_status)).setText("GPS信息已同步");
        findViewById(R.id.gps_circle).setVisibility(View.GONE);
    }
}
