/*
 * Lists Bluetooth devices found during a scan, strongest signal first. Callers report each
 * device's signal with setRssi and the device itself with addData. addData replaces an earlier
 * entry with the same address, and the overridden notifyDataSetChanged re-sorts by the stored RSSI
 * before the refresh. getView draws a logo by device type, an optional custom name keyed by
 * address and a signal icon chosen from RSSI bands. Both the sort and the bind read mRssi by
 * address, so setRssi for an address must come before addData for it.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.fragment.AddRingFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DeviceAdapter extends MyBaseAdapter<AddRingFragment.SearchDevice> {

    /**
     * Latest RSSI per address; setRssi overwrites, so repeated scan results update the value.
     */
    private HashMap<String, Integer> mRssi = new HashMap<>();
    private int mDeviceType;
    /**
     * Optional custom display names keyed by address; this may stay null.
     */
    private HashMap<String, String> mDeviceNames;

    public DeviceAdapter(Context context, int deviceType) {
        super(context);
        this.mDeviceType = deviceType;
    }

    public void setDeviceName(HashMap<String, String> deviceNames) {
        this.mDeviceNames = deviceNames;
    }

    public void setRssi(String address, int rssi) {
        if (mRssi == null) {
            mRssi = new HashMap<>();
        }
        mRssi.put(address, rssi);
    }

    @Override
    public void addData(AddRingFragment.SearchDevice data) {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // The first entry with the same address is removed, so a rescanned device replaces its
        // entry instead of appearing twice. Breaking right after the remove means the for-each
        // never reads the list after the change.
        for (AddRingFragment.SearchDevice searchDevice : mDataList) {
            if (searchDevice.address.equals(data.address)) {
                mDataList.remove(searchDevice);
                break;
            }
        }
        mDataList.add(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getView(R.layout.item_device);
            holder = new ViewHolder();
            holder.ivLogo = convertView.findViewById(R.id.ivLogo);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);
            holder.ivSignal = convertView.findViewById(R.id.ivSignal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddRingFragment.SearchDevice device = getItem(position);

        // Type 0 always shows one logo, and type 1 picks its logo by the name "XT01". Other types
        // set no logo, so the row keeps whatever image the recycled view already had.
        if (mDeviceType == 0) {
            holder.ivLogo.setImageResource(R.drawable.binding_wristband_hx03);
        } else if (mDeviceType == 1) {
            holder.ivLogo.setImageResource(device.name.equals("XT01") ? R.drawable.binding_watch_hw10h : R.drawable.binding_watch_hw31);
        }

        // A non-empty custom name is shown as "name(address)"; otherwise the advertised name is
        // shown.
        if (mDeviceNames != null && !TextUtils.isEmpty(mDeviceNames.get(device.address))) {
            holder.tvName.setText(mDeviceNames.get(device.address) + "(" + device.address + ")");
        } else {
            holder.tvName.setText(device.name);
        }
        holder.tvAddress.setText(device.address);
        int rssi = mRssi.get(device.address);
        // The bands are above -40, above -70 and above -90. For example, -30 gives bluetooth3,
        // both -40 and -65 give bluetooth2, and -90 gives bluetooth0.
        if (rssi > -40) {
            holder.ivSignal.setImageResource(R.drawable.bluetooth3);

        } else if (rssi > -70) {
            holder.ivSignal.setImageResource(R.drawable.bluetooth2);

        } else if (rssi > -90) {
            holder.ivSignal.setImageResource(R.drawable.bluetooth1);
        } else {
            holder.ivSignal.setImageResource(R.drawable.bluetooth0);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mDataList != null && !mDataList.isEmpty()) {
            // Sorts by descending RSSI. Ties return 0, and Collections.sort is stable, so devices
            // with equal signal keep the order in which they were added.
            Collections.sort(mDataList, new Comparator<AddRingFragment.SearchDevice>() {
                @Override
                public int compare(AddRingFragment.SearchDevice o1, AddRingFragment.SearchDevice o2) {
                    int rssi1 = mRssi.get(o1.address);
                    int rssi2 = mRssi.get(o2.address);
                    if (rssi1 > rssi2) {
                        return -1;
                    } else if (rssi1 == rssi2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ivLogo, ivSignal;
        TextView tvName, tvAddress;
    }

}
