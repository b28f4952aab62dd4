/*
 * Settings page for the heart-rate reminder: an on/off switch and a maximum rate chosen on a ruler
 * from 120 to 180. Both controls edit the SportTarget held by DataManager and save it at once.
 * Only the switch sends settings to the device through BluetoothManager, using the maximum rate
 * saved at that moment; ruler changes are stored locally only.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;
import android.widget.ImageView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.widgets.RulerView;

/**
 * 心率测量设置
 */
public class HeartMeasureFragment extends BaseFragment {
	private SportTarget mSportTarget;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_heart_measure;
	}

	@Override
	protected void onViewCreated(View rootView) {
		setText(R.id.tvTitle, R.string.xlclsz);
		setViewsOnClickListener(R.id.ivSwitch);
		mSportTarget = DataManager.getInstance().getSportTarget();
		((ImageView) rootView.findViewById(R.id.ivSwitch))
				.setImageResource(mSportTarget.getHeartSwitch() == 1 ? R.drawable.remind_icon_11
						: R.drawable.remind_icon_10);
		setText(R.id.tvMaxHeartRate, String.valueOf(mSportTarget.getSportMaxHeartRemind()));
		
		RulerView ruler_heart = rootView.findViewById(R.id.ruler_heart);
		ruler_heart.setValue(mSportTarget.getSportMaxHeartRemind(), 120, 180, 1);
		ruler_heart.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
            	// Adding 0.001 before truncating keeps a float just below a whole number from
            	// landing one step low.
            	mSportTarget.setSportMaxHeartRemind((int)(value + 0.001));
            	DataManager.getInstance().saveSportTarget(mSportTarget);
    			setText(R.id.tvMaxHeartRate, String.valueOf(mSportTarget.getSportMaxHeartRemind()));
            }
        });
	}

	@Override
	public void updateUIText() {
	}

	@Override
	public void onPause() {
		super.onPause();
		DataManager.getInstance().getBindDevice();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSwitch:
			// Flips between 1 and 0 and saves before sending, so the stored and sent states match.
			// The same value is passed as both of setHeartRate's first two arguments.
			int heartSwitch = mSportTarget.getHeartSwitch() == 1 ? 0 : 1;
			mSportTarget.setHeartSwitch(heartSwitch);
			DataManager.getInstance().saveSportTarget(mSportTarget);
			int maxReminderHeartBeat = mSportTarget.getSportMaxHeartRemind();
			BluetoothManager.getInstance().setHeartRate(heartSwitch, heartSwitch, maxReminderHeartBeat);
			((ImageView)v).setImageResource(heartSwitch == 1 ? R.drawable.remind_icon_11
					: R.drawable.remind_icon_10);
			break;
		}
	}
}
