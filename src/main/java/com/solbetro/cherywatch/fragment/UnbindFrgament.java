/*
 * Unbind screen. It shows a picture that matches the bound device's type, and a tap on tvUnbind
 * asks the server to unbind that device by its MAC address. On success it clears the locally saved
 * device, disconnects Bluetooth and finishes the other activities. A connection or server error
 * shows the same toast, but only while the view still exists.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.OnHttpErrorListener;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;

public class UnbindFrgament extends BaseFragment {
    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.jbsb);
        setViewsOnClickListener(R.id.tvUnbind);
        // A bound device must be saved before this screen opens, because its type is read
        // directly.
        int device_type = DataManager.getInstance().getBindDevice().getDevice_type();
        // Types 0 and 1 have their own images, and any other type uses the third image.
        if ( device_type== 0) {
            setImage(R.id.ivDevice, R.drawable.binding_wristband_hx03);
        } else if ( device_type== 1) {
            setImage(R.id.ivDevice, R.drawable.binding_watch_hw10h);
        } else {
            setImage(R.id.ivDevice, R.drawable.binding_watch_hw31);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unbind;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvUnbind) {
            final Device device = DataManager.getInstance().getBindDevice();
            HttpMethods.getInstance().unbind_device(
                    DataManager.getInstance().getMyUserInfo().getAccess_token(),
                    device.getMacAddress(),
                    new ProgressSubscriber<Object>(new SubscriberOnNextListener() {
                        @Override
                        public void onNext(Object o, String msg) {
                            // The local bound-device record is cleared before the Bluetooth
                            // disconnect.
                            DataManager.getInstance().saveBindDevice(null);
                            BluetoothManager.getInstance().disConnectDevice();
                            // The response can arrive after the fragment has detached, when
                            // getActivity returns null.
                            if (getActivity() != null) {
                                ((BaseActivity) getActivity()).finishAllOtherActivity();
                            }
                        }
                    }, getActivity(), new OnHttpErrorListener() {
                        @Override
                        public void onConnectError(Throwable e) {
                            // After the view is destroyed the toast is skipped.
                            if (getView() == null)
                                return;
                            showToast(R.string.jbssbsb);
                        }

                        @Override
                        public void onServerError(int code, String msg) {
                            if (getView() == null)
                                return;
                            showToast(R.string.jbssbsb);
                        }
                    }));
        }
    }
}
