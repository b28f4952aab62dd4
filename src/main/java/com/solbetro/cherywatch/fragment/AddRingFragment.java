/*
 * Scans for nearby BLE devices, lists those whose names match the requested type, and binds the
 * chosen one to the user's account before connecting to it. onViewCreated asks for Bluetooth to be
 * enabled and for location permission. The scan starts from whichever of requestPermission,
 * onRequestPermissionsResult or onActivityResult finds both ready. Scan results are posted to the
 * UI thread and added to the adapter. After a successful bind the device is saved and a connection
 * is started, then retried every 5 seconds until connected; a one-byte zero message from
 * DataManager closes the other activities.
 */
package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.adapter.DeviceAdapter;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.OnHttpErrorListener;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.manager.IDataChangeListener;
import com.solbetro.cherywatch.widgets.DiffuseView;

public class AddRingFragment extends BaseFragment implements IDataChangeListener {
    private String TAG = "AddRingFragment";
    private DeviceAdapter mAdapter;
    private int mDeviceType;
    /**
     * In milliseconds: 100000 means the scan stops itself after 100 seconds.
     */
    private static final long SCAN_PERIOD = 100000;
    /**
     * Set by scanLeDevice. While it is false, scan callbacks are dropped, and onDestroyView reads
     * it to decide whether a scan still has to be stopped.
     */
    private boolean mScanning;
    private Handler mHandler;
    private String deviceTypeName;
    /**
     * Shares the value 1 with the permission request code, but the two results arrive in different
     * callbacks (onActivityResult and onRequestPermissionsResult), so they are not confused.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION=1;
    private static final int REQUEST_CODE_LOCATION_SETTINGS=2;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateUIText() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_ring;
    }

    @Override
    protected void onViewCreated(View view) {
        // A missing key gives type 0, which selects the fixed-name filter and type 0 for the bound
        // device; type 1 selects prefix filtering by deviceTypeName.
        mDeviceType = getArguments().getInt("key_base_bean", 0);
        deviceTypeName = getArguments().getString("deviceType");
        setText(R.id.tvTitle, mDeviceType == 0 ? R.string.tjznsh : R.string.tjznsb);
        mHandler = new Handler();
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(getAdapter());
        // The header takes list position 0 and holds the diffuseView used by startAnim and
        // stopAnim.
        mTopView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_add_device_top, null);
        listView.addHeaderView(mTopView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so adapter indexes are shifted by one; for example,
                // tapping position 3 binds adapter item 2.
                if (position > 0) {
                    showLoadingDialog(getString(R.string.ljz));
                    // Only the ripple animation stops here; the scan keeps running until its
                    // timeout or until the view is destroyed.
                    stopAnim();
                    final SearchDevice searchDevice = getAdapter().getItem(position - 1);
                    final Device device = new Device();
                    device.setDevice_name(searchDevice.name);
                    // In prefix mode, a name starting with deviceTypeName is stored as type 1 and
                    // any other name as type 2; in fixed-name mode it is always type 0. For
                    // example, "EXCEED-01" with prefix "EXCEED-" gives type 1.
                    if (mDeviceType == 1) {
                        if (searchDevice.name.startsWith(deviceTypeName)) {
                            device.setDevice_type(1);
                        } else {
                            device.setDevice_type(2);
                        }
                    } else {
                        device.setDevice_type(0);
                    }
                    device.setMacAddress(searchDevice.address);
                    bindDeviceToServer(device);
                }
            }
        });

        // Needed so that onDataChange can react once the device answers after binding; the
        // listener is removed again in onDestroyView.
        DataManager.getInstance().addDataChangeListener(this);
        // Enabling Bluetooth is asynchronous, so the scan below may not start on this pass if the
        // adapter is still off; onActivityResult starts it once the user has turned it on.
        if (!BluetoothManager.getInstance().getBluetoothAdapter().isEnabled()) {//蓝牙未开启，弹窗提示
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // The scan is attempted only when the network or GPS location provider is on. Otherwise
        // only a toast appears and no scan starts, and onActivityResult will not start one either.
        if(isLocationEnable(getActivity())){
            requestPermission(getActivity());
        }else {
            showToast("需要打开定位开关");
        }
    }
    /**
     * android6.0请求权限
     */
    private void requestPermission(Activity context){
        // Below API 23 no runtime permission is needed, so the scan starts at once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {//没有权限
                // This returns true only after an earlier denial, so the toast explains the need
                // first; the request itself is made in both cases.
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {//用户之前拒绝过授权
                    showToast("需要允许位置权限才可以搜索到Ble设备");
                }
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);

            }else if(BluetoothManager.getInstance().getBluetoothAdapter().isEnabled()){
                scanLeDevice(true);
            }


        }else if(BluetoothManager.getInstance().getBluetoothAdapter().isEnabled()){
            scanLeDevice(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted enable-Bluetooth request resumes the flow, and it goes back through
        // requestPermission so that the permission is still checked before scanning.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK && isLocationEnable(getActivity())) {
            requestPermission(getActivity());
        }
    }
    /**
     * Returns true if either the network or the GPS provider is enabled.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider =locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }
    private void bindDeviceToServer(final Device device) {
        // Registers the device with the server using the user's access token, MAC address, type
        // and name. The loading dialog stays up on success and is hidden later in onDataChange or
        // onDestroyView; on either kind of failure it is hidden and a toast is shown.
        HttpMethods.getInstance().bind_device(DataManager.getInstance().getMyUserInfo().getAccess_token(), device.getMacAddress(), device.getDevice_type(), device.getDevice_name(), "", new ProgressSubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object t, String msg) {
                DataManager.getInstance().saveBindDevice(device);
                BluetoothManager.getInstance().connectDevice(device.getMacAddress());
                // The first reconnect check runs 5 seconds after the initial connect attempt.
                setReConnectTime(5 * 1000);
            }
        }, getActivity(), false, new OnHttpErrorListener() {
            @Override
            public void onConnectError(Throwable e) {
                // The response can arrive after the view is gone, so UI work is skipped in that
                // case.
                if (getView() == null) {
                    return;
                }
                hideLoadingDialog();
                showToast(R.string.bdsb);
            }

            @Override
            public void onServerError(int code, String error) {
                if (getView() == null) {
                    return;
                }
                hideLoadingDialog();
                showToast(R.string.bdsb);
            }
        }));
    }

    /**
     * One list row built from a scan result: the advertised name and the MAC address.
     */
    public static class SearchDevice {
        public String name;
        public String address;
    }

    private View mTopView;

    /**
     * Created lazily with mDeviceType, so it must not be called before onViewCreated reads the
     * arguments, or it would keep type 0. It is preloaded with the names DataManager reports.
     */
    private DeviceAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new DeviceAdapter(getActivity(), mDeviceType);
            mAdapter.setDeviceName(DataManager.getInstance().getDeviceNames());
        }
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ACCESS_COARSE_LOCATION) {
            // An empty grantResults array, such as after a cancelled dialog, is treated the same
            // as a denial.
            if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED) {//成功得到授权
                if (BluetoothManager.getInstance().getBluetoothAdapter().isEnabled()) {
                    scanLeDevice(true);
                }
            }else {
                showToast("将无法搜索到蓝牙设备");
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Scan callbacks can still arrive after the fragment is detached or its view is
            // destroyed, so these are ignored.
            if (getActivity() == null || getView() == null) {
                return;
            }
            // Drops results that arrive after scanLeDevice(false).
            if (!mScanning) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    // Devices without a name or address cannot be filtered or bound, so they are
                    // skipped.
                    if (!TextUtils.isEmpty(device.getName()) && !TextUtils.isEmpty(device.getAddress())) {
                        // In type 0, only the two exact names pass; in type 1, any name starting
                        // with deviceTypeName passes.
                        if ((mDeviceType == 0
                                && (device.getName().equals("HX 03F")
                                || device.getName().equals("HX06H")))
                                || (mDeviceType == 1
                                && (device.getName().startsWith(deviceTypeName)
                                ||device.getName().startsWith(deviceTypeName)
                                ))) {
                            // The signal strength is recorded by address before the row is handed
                            // to the adapter, once for every matching advertisement.
                            getAdapter().setRssi(device.getAddress(), rssi);
                            SearchDevice searchDevice = new SearchDevice();
                            searchDevice.name = device.getName();
                            searchDevice.address = device.getAddress();
                            getAdapter().addData(searchDevice);
                        }
                    }
                }
            });
        }
    };

    private void scanLeDevice(boolean enable) {
        if (enable) {
// 扫描 SCAN_PERIOD 毫秒后自动停止
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopAnim();
                    BluetoothManager.getInstance().getBluetoothAdapter().stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

            mScanning = true;
            startAnim();
            BluetoothManager.getInstance().getBluetoothAdapter().startLeScan(mLeScanCallback);
        } else {
            mScanning = false;

            BluetoothManager.getInstance().getBluetoothAdapter().stopLeScan(mLeScanCallback);
        }
    }

    private void startAnim() {
        DiffuseView circleProgress = fv(mTopView, R.id.diffuseView);
        circleProgress.setVisibility(View.VISIBLE);
        circleProgress.start();
    }

    private void stopAnim() {
        DiffuseView circleProgress = fv(mTopView, R.id.diffuseView);
        circleProgress.setVisibility(View.GONE);
        circleProgress.stop();
    }

    @Override
    public void onDestroyView() {
        // Stops a running scan and its animation, unregisters the data listener, and clears every
        // pending handler post, including the timed stop and the reconnect loop, so that none of
        // them runs after the view is gone.
        super.onDestroyView();
        hideLoadingDialog();
        if (mScanning) {
            stopAnim();
            scanLeDevice(false);
        }
        DataManager.getInstance().removeDataChangeListener(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDataChange(byte[] data) {
        // Only a payload of exactly one zero byte counts. The loading dialog is hidden and the
        // other activities are closed; any other payload is ignored.
        if (data != null && data.length == 1 && data[0] == 0) {
            hideLoadingDialog();
            ((BaseActivity) getActivity()).finishAllOtherActivity();
        }
    }

    /**
     * Reconnect loop: each run, if a device is bound and none is connected, it connects again and
     * reschedules itself 5 seconds later. It stops once connected, when no device is bound, or
     * when the view is gone. For example, if the second attempt succeeds, the checks run at 5 s
     * and 10 s and the loop ends at 10 s.
     */
    private void setReConnectTime(long delayTime) {
        if (getView() == null) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                Device device = DataManager.getInstance().getBindDevice();
                if (device != null) {
                    if (!BluetoothManager.getInstance().isConnectDevice()) {
                        BluetoothManager.getInstance().connectDevice(device.getMacAddress());
                        setReConnectTime(5 * 1000);
                    }
                }
            }
        }, delayTime);
    }
}
