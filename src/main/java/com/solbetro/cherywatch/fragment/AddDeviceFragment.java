/*
 * Lets the user pick which kind of device to add and opens the scan page for it. Both buttons pass
 * the same type value 1 and differ only in the name prefix that the scan page uses to filter
 * advertised device names.
 */
package com.solbetro.cherywatch.fragment;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.solbetro.cherywatch.R;

public class AddDeviceFragment extends BaseFragment {

    @Override
    public void onClick(View v) {
        // Checked before the switch so that neither button opens the scan page on a phone without
        // BLE support or without a Bluetooth adapter; the user only gets a toast.
        if (!getActivity().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE) || ((BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter() ==null) {

            showToast(getString(R.string.gsjbzc));
            return;
        }

        switch (v.getId()) {
            case R.id.add_solbetro://启睿连接
                Bundle bundle=new Bundle();
                // Type 1 makes AddRingFragment filter scan results by the deviceType prefix
                // instead of its fixed name list.
                bundle.putInt("key_base_bean",1);
                bundle.putString("deviceType","chery-");//根据广播名称过滤

                gotoPager(AddRingFragment.class,bundle);
                break;

            case R.id.add_xingtu://星途
                bundle=new Bundle();
                bundle.putInt("key_base_bean",1);
                bundle.putString("deviceType","EXCEED-");//根据广播名称过滤
                gotoPager(AddRingFragment.class,bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_two;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle,R.string.tjsb);

        setViewsOnClickListener(R.id.add_xingtu,R.id.add_solbetro);
    }
}
