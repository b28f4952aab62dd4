/*
 * Lets the user pick one of four watch display styles. A tap on any of the four images reads the
 * style number from that view's tag, stores it as the bound device's display mode through
 * DataManager, then passes it to BluetoothManager.setWatchStyle.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;

public class SelectWatchStyleFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_watch_style;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.bpsz);
        setViewsOnClickListener(R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv1:
            case R.id.iv2:
            case R.id.iv3:
            case R.id.iv4:
                // Each image needs a numeric String tag; a missing or non-numeric tag makes
                // parseInt throw.
                int type = Integer.parseInt((String) (v.getTag()));
                Device device = DataManager.getInstance().getBindDevice();
                device.setDisplayMode(type);
                DataManager.getInstance().saveBindDevice(device);
                BluetoothManager.getInstance().setWatchStyle(type);
                break;
        }
    }
}
