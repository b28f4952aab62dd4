/*
 * Downloads a firmware zip for a watch and flashes it with the Nordic DFU library, showing
 * download and upgrade progress. Intent extras supply the URL, versions, name and MAC address, and
 * onCreate sets the shared Constant.FILE_PATH that every zip path here is built from. The download
 * button hands off to DownloadManager, whose progress comes back through EventBus into update().
 * The upgrade button checks the file and Bluetooth and shows a confirm dialog. Depending on
 * DataManager's BLE model, it either starts the prepared DfuServiceInitiator or first asks the
 * watch to enter DFU mode and starts it when the broadcast reply arrives. The progress listener
 * then drives the progress bar and the completion or failure handling.
 */
package com.solbetro.cherywatch.dfu;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.dfu.download.Constant;
import com.solbetro.cherywatch.dfu.download.DownloadInfo;
import com.solbetro.cherywatch.dfu.download.DownloadManager;
import com.solbetro.cherywatch.fragment.MyDialogFragment;
import com.solbetro.cherywatch.manager.DataManager;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirUpgradeActivity extends BaseActivity {
    private static final String TAG = "AirUpgradeActivity";

    private Button downFile, airUpgrade;
    private TextView fileName, fileSize, currentFile, currentProgress, current_down_pro;
    private ProgressBar proBar, downPro;
    private LinearLayout layoutBack;
    /**
     * Holds the most recent event with status "download"; other statuses do not replace it.
     */
    private DownloadInfo downloadInfo;

    private Context currentContext;
    private String deviceName;
    /**
     * All four strings come from intent extras in onCreate; address is the normal-mode MAC that
     * getDFUAddress derives the bootloader address from.
     */
    private String fileUrlPath, fileVersion, version, address;

    /**
     * Built once in onCreate, so its target address and zip path are fixed for the activity's
     * lifetime; both the confirm dialog and the broadcast receiver start it.
     */
    private DfuServiceInitiator starter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.air_upgrade_activity);

        //注册蓝牙数据广播，收到进入DFU模式的回复后开始升级
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        //Eventbus注册----------
        EventBus.getDefault().register(this);
        deviceName = getIntent().getStringExtra("deviceName");
        address = getIntent().getStringExtra("macAddress");
        fileVersion = getIntent().getStringExtra("serviceVersion");
        version = getIntent().getStringExtra("currentVersion");
        fileUrlPath = getIntent().getStringExtra("serviceUrl");

        currentContext = this;
        // A static shared path that must be set before initStarter and the click handlers build
        // zip paths, or they would point at a stale or unset directory.
        Constant.FILE_PATH = getFilePath(this, "/ota");

        // initView must run before initData and initStarter because both read or write the
        // fileName view, and the DFU zip name is taken from its text.
        initView();
        initData();

        initStarter();
    }

    private void initData() {
        fileName.setText(fileVersion);
        currentFile.setText(version);
    }

    private void initStarter() {
        // Targets the derived DFU address rather than the normal MAC, and the zip name is
        // fileVersion as shown in fileName, so with a FILE_PATH ending in /ota and fileVersion
        // "V2" it flashes …/ota/V2.zip, the same file the download button writes.
        starter = new DfuServiceInitiator(getDFUAddress())
                .setDeviceName(deviceName)
                .setKeepBond(false)
                .setDisableNotification(true)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(1)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(Constant.FILE_PATH + "/" + fileName.getText().toString() + ".zip");
        // Android 8.0 and later require a notification channel before the DFU service can post its
        // progress notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
    }

    /**
     * These action strings must match the ones mGattUpdateReceiver tests; only the data-available
     * action leads to any work.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    public void onResume() {
        Log.e("fjh", "dfuProgressListener");
        // Paired with the unregister in onPause, so DFU callbacks reach this UI only while the
        // activity is in the foreground.
        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
        super.onResume();
    }

    private void initView() {
        fileName = findViewById(R.id.fileName);
        fileSize = findViewById(R.id.fileSize);
        currentFile = findViewById(R.id.current_file);
        downPro = findViewById(R.id.down_pro);
        downFile = findViewById(R.id.download_file);
        airUpgrade = findViewById(R.id.airUpgradeTv);
        proBar = findViewById(R.id.proBar);
        currentProgress = findViewById(R.id.current_pro);
        current_down_pro = findViewById(R.id.current_down_pro);
        layoutBack = findViewById(R.id.layout_back);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a URL the zip name and the download source are meaningless, so both
                // buttons stop here with a toast.
                if (fileUrlPath == null) {
                    showToast(getString(R.string.cannot_get_filepath));
                    return;
                }
                // A substring test: for example, a current version "W1_V2" contains fileVersion
                // "V2", so the download is refused as already up to date.
                if (version.contains(fileVersion)) {
                    Toast.makeText(currentContext, "当前固件版本，已经是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the same FILE_PATH/name.zip as initStarter, so an existing file is
                    // reused and never downloaded again.
                    File file = new File(Constant.FILE_PATH, fileName.getText().toString() + ".zip");
                    if (file.exists()) {
                        Toast.makeText(currentContext, "固件已经存在无需下载", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("fjh", "下载文件" + fileUrlPath);
                        // The download runs outside this activity; its progress returns as
                        // DownloadInfo events to update().
                        DownloadManager.getInstance().download(fileUrlPath, Constant.FILE_PATH, fileName.getText().toString() + ".zip");
                    }
                }
            }
        });
        airUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileUrlPath == null) {
                    showToast(getString(R.string.cannot_get_filepath));
                    return;
                }
                File file = new File(Constant.FILE_PATH, fileName.getText().toString() + ".zip");
                if (file.exists()) {
                    final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter.isEnabled()) {
                        // In "normal" mode the confirm step sends the enter-DFU command over the
                        // regular connection, so that connection must exist; any other mode goes
                        // straight to the dialog.
                        if (DataManager.getInstance().getBleModel().equals("normal")) {
                            if (BluetoothManager.getInstance().isConnectDevice()) {
                                showUpdateDialog();
                            } else {
                                Toast.makeText(currentContext, "正常模式蓝牙未连接", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showUpdateDialog();
                        }
                    } else {
                        Toast.makeText(currentContext, "请打开系统蓝牙", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(currentContext, "固件不存在，请先下载", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateDialog() {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.dialog_ota_update);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View dialogView) {
                dialogFragment.setDialogViewsOnClickListener(dialogView, R.id.cancel, R.id.confirm);
            }

            @Override
            public void onViewClick(int id) {
                switch (id) {
                    case R.id.cancel:
                        break;
                    case R.id.confirm:
                        // Cleared before every attempt; only onDfuCompleted sets it back to true.
                        BaseApplication.getBaseApplication().setUpdateSuccess(false);
                        // When already in DFU mode the transfer starts at once. Otherwise the
                        // watch is told to enter DFU mode, the model is switched to "dfu" right
                        // away, and the actual start waits for the "0" reply handled in
                        // mGattUpdateReceiver.
                        if (DataManager.getInstance().getBleModel().equals("dfu")) {
                            if (starter != null) {
                                starter.start(currentContext, DfuService.class);
                                // The loading dialog stays up until the first onProgressChanged or
                                // an onError hides it.
                                showLoadingDialog("升级固件中", false, -1);
                            }
                        } else {
                            BluetoothManager.getInstance().enterDfuModel();
                            DataManager.getInstance().setBleModel("dfu");
                            showLoadingDialog("升级固件中", false, -1);
                        }
                        break;
                }
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "MyDialogFragment");
    }

    private void showUpdateComplete() {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.dialog_ota_update_complete);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View dialogView) {
                dialogFragment.setDialogViewsOnClickListener(dialogView, R.id.confirm);
            }

            @Override
            public void onViewClick(int id) {
                switch (id) {
                    case R.id.confirm:
                        // After flashing, the watch comes back under its normal address; if the
                        // link is down, the stale connection is dropped before reconnecting to the
                        // bound device.
                        Device device = DataManager.getInstance().getBindDevice();
                        if (device != null) {
                            if (!BluetoothManager.getInstance().isConnectDevice()) {
                                BluetoothManager.getInstance().disConnectDevice();
                                BluetoothManager.getInstance().connectDevice(device.getMacAddress());
                            }
                        }
                        finish();
                        break;
                }
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "MyDialogFragment");
        // Dismissing the dialog without pressing confirm runs the same reconnect and finish, so
        // the activity does not stay open after a completed upgrade.
        dialogFragment.setOnDismiss(new MyDialogFragment.IDismissListener() {
            @Override
            public void onDismiss() {
                Device device = DataManager.getInstance().getBindDevice();
                if (device != null) {
                    if (!BluetoothManager.getInstance().isConnectDevice()) {
                        BluetoothManager.getInstance().disConnectDevice();
                        BluetoothManager.getInstance().connectDevice(device.getMacAddress());
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and EventBus registrations made in onCreate; both are tied to the
        // whole activity lifetime, not only to the visible period.
        unregisterReceiver(mGattUpdateReceiver);
        //Eventbus反注册------------
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);
    }

    /**
     * Resolves an app-specific external directory, for example dir "/ota" gives files/ota under
     * the app's external data folder, and creates it if it does not exist yet.
     */
    public static String getFilePath(Context context, String dir) {
        //直接存在/sdcard/Android/data/包名/files/ 目录下
        String directoryPath = context.getExternalFilesDir(dir).getAbsolutePath();
        File file = new File(directoryPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return directoryPath;
    }

    /*
     * 更新下载进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(DownloadInfo downloadInfo) {
        // Only events whose URL is the same String object as fileUrlPath are handled; events for
        // any other download are ignored.
        if (downloadInfo.getUrl() == fileUrlPath) {
            if ("download".equals(downloadInfo.getDownloadStatus())) {
                this.downloadInfo = downloadInfo;
                // A zero total would make the ratio undefined, so the bar is reset instead of
                // dividing.
                if (downloadInfo.getTotal() == 0) {
                    downPro.setProgress(0);
                } else {
                    // Scales progress to the bar's maximum: with 512 of 1024 bytes done and a max
                    // of 100, value is 50 and the label reads "50.0%".
                    float value = downloadInfo.getProgress() * downPro.getMax() / downloadInfo.getTotal();
                    downPro.setProgress((int) value);
                    current_down_pro.setText(value + "%");
                }
            } else if ("over".equals(downloadInfo.getDownloadStatus())) {
                downPro.setProgress(downPro.getMax());
            } else if ("pause".equals(downloadInfo.getDownloadStatus())) {
                Toast.makeText(this, "下载暂停", Toast.LENGTH_SHORT).show();
            } else if ("cancel".equals(downloadInfo.getDownloadStatus())) {
                downPro.setProgress(0);
                Toast.makeText(this, "下载取消", Toast.LENGTH_SHORT).show();
            } else if ("error".equals(downloadInfo.getDownloadStatus())) {
                Toast.makeText(this, "下载出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The bootloader address is the normal MAC with its last byte plus one, wrapping within that
     * byte without carry: "AA:BB:CC:DD:EE:10" becomes "AA:BB:CC:DD:EE:11", and "…:EE:FF" becomes
     * "…:EE:00".
     */
    private String getDFUAddress() {
        String addressPrefix = address.substring(0, address.lastIndexOf(":")); //获取地址前5位
        String lastByteHex = address.substring(address.lastIndexOf(":") + 1);
        int lastByte = Integer.parseInt(lastByteHex, 16);
        // The format gives two lowercase hex digits, which are uppercased when the address is
        // joined back together.
        String newLastByteHex = String.format("%02x", (lastByte + 1) & 0xFF);
        Log.e("fjh", newLastByteHex + "===air当前版本");
        return addressPrefix + ":" + newLastByteHex.toUpperCase(); //前5位 + 最后一位加1，拼接成DFU地址
    }

    /**
     * Completes the two-step start: when the watch answers the enter-DFU command with "0", the
     * model is switched to "dfu" and the prepared initiator is launched; service discovery is
     * received but left unhandled.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            } else if ("com.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                final String result = intent.getStringExtra("com.bluetooth.le.EXTRA_UPDATE_DFU");
                if ("0".equals(result)) {
                    DataManager.getInstance().setBleModel("dfu");
                    if (starter != null) {
                        starter.start(currentContext, DfuService.class);
                    }
                }
            }
        }
    };

    /**
     * 升级固件
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        // The connecting and starting stages carry no percentage, so the bar stays indeterminate
        // until onProgressChanged arrives.
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            proBar.setIndeterminate(true);
            Log.e("fjh", "onDeviceConnecting===" + deviceAddress);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            proBar.setIndeterminate(true);
            Log.e("fjh", "onDeviceConnected===" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            proBar.setIndeterminate(true);
            Log.e("fjh", "onDfuProcessStarting===" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            proBar.setIndeterminate(true);
            Log.e("fjh", "onDfuProcessStarted===" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            proBar.setIndeterminate(true);
            Log.e("fjh", "onEnablingDfuMode===" + deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // The first real percentage means the transfer is running, so the loading dialog shown
            // at confirm is closed here.
            hideLoadingDialog();
            proBar.setIndeterminate(false);
            proBar.setProgress(percent);
            Log.e("fjh", "onProgressChanged===" + percent);
            if (currentProgress != null) {
                currentProgress.setText("当前进度：" + percent + "%");
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.e("fjh", "onFirmwareValidating===" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.e("fjh", "onDeviceDisconnecting===" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Log.e("fjh", "onDeviceDisconnected===" + deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Marks the upgrade as successful and returns the model to "normal" before the
            // completion dialog triggers the reconnect.
            proBar.setIndeterminate(false);
            BaseApplication.getBaseApplication().setUpdateSuccess(true);
            DataManager.getInstance().setBleModel("normal");
            showUpdateComplete();
            Log.e("fjh", "onDfuCompleted===" + deviceAddress);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            proBar.setIndeterminate(false);
            // An abort only resets the model to "normal"; the screen stays open so the user can
            // try again.
            DataManager.getInstance().setBleModel("normal");
            Log.e("fjh", "onDfuAborted===" + deviceAddress);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // On failure the model returns to "normal" and the DFU link is dropped, so the next
            // attempt starts again from the enter-DFU command; the activity then closes.
            proBar.setIndeterminate(false);
            hideLoadingDialog();
            DataManager.getInstance().setBleModel("normal");
            BluetoothManager.getInstance().disConnectDfuDevice();
            Toast.makeText(currentContext, "升级失败，请重新点击升级", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

}
