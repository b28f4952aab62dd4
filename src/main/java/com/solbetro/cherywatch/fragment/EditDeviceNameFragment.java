/*
 * Lets the user rename the bound device by saving a local name keyed by its MAC address; the
 * device's own name is left unchanged. The text field starts with the saved local name and falls
 * back to the device name. The right-hand title text saves the trimmed input through
 * DataManager.saveDeviceName and goes back.
 */
package com.solbetro.cherywatch.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.manager.DataManager;

import java.util.HashMap;

public class EditDeviceNameFragment extends BaseFragment {

	@Override
	public void updateUIText() {

	}

	@Override
	protected void onViewCreated(View view) {

		// Needs a bound device, because its MAC address is the key into the name map.
		Device device = DataManager.getInstance().getBindDevice();
		setText(R.id.tvTitle, R.string.bjsemc);
		setText(R.id.tv, "");
		HashMap<String, String> deviceNames = DataManager.getInstance().getDeviceNames();
		setText(R.id.et, (deviceNames == null || deviceNames.get(device.getMacAddress()) == null) ? device.getDevice_name() : deviceNames.get(device.getMacAddress()));

		setTextColor(R.id.tvTitle, R.color.color_77_77_77);
		TextView tvRight = view.findViewById(R.id.tvRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(getString(R.string.wc));
		tvRight.setTextColor(getResources().getColor(R.color.color_00_00_00));
		tvRight.setOnClickListener(this);

		setViewsOnClickListener(R.id.ivClear);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ivClear:
				setText(R.id.et, "");
				break;

			case R.id.tvRight:
				// The input is trimmed, so a name made only of spaces counts as empty and is
				// rejected.
				String newDeviceName = getTextById(R.id.et).trim();
				if (TextUtils.isEmpty(newDeviceName)) {
					showToast(R.string.sbbmbnwk);
					return;
				}
				HashMap<String, String> deviceNames = DataManager.getInstance().getDeviceNames();
				// If no map has been saved yet, a new one is created holding just this device's
				// entry.
				if (deviceNames == null) {
					deviceNames = new HashMap<>();
				}
				deviceNames.put(DataManager.getInstance().getBindDevice().getMacAddress(), newDeviceName);
				DataManager.getInstance().saveDeviceName(deviceNames);

				goBack();
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_update_user_item_info;
	}
}
