/*
 * Edits the sport reminder settings: a heart-rate reminder switch, a maximum heart rate chosen on
 * a ruler from 120 to 180, a distance reminder switch, and a target distance ruler in the user's
 * distance unit. Working values live in mSportTarget and mDistanceTarget. The target is converted
 * for display when the unit is not 1 and converted back with Utils.YLToKm before saving. Changes
 * are saved to DataManager on the tvRight click and again in onPause, which also pushes the
 * settings to a bound device on a background thread.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;
import android.widget.ImageView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.RulerView;

/**
 * 运动设置
 */

public class SportsSettingFragment extends BaseFragment {

    /**
     * Cached target object, edited in place and saved on tvRight or onPause.
     */
    private SportTarget mSportTarget;
    private int mDistanceUnit;
    /**
     * Target in the display unit; onClick and onPause convert it back with Utils.YLToKm when the
     * unit is not 1.
     */
    private double mDistanceTarget;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sports_setting;
    }

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.dlsz);
        setTextColor(R.id.tvTitle, R.color.color_81_84_ad);
        setViewsOnClickListener(R.id.ivSwitch_1, R.id.ivSwitch_2);
        mDistanceUnit = DataManager.getInstance().getMyUserInfo().getDistanceUnit();
        mSportTarget = DataManager.getInstance().getSportTarget();
        ((ImageView) view.findViewById(R.id.ivSwitch_1)).setImageResource(mSportTarget.getHeartSwitch() == 1 ?
                R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        ((ImageView) view.findViewById(R.id.ivSwitch_2)).setImageResource(mSportTarget.getDistanceSwitch() == 1 ?
                R.drawable.alarm_fame_4 : R.drawable.alarm_fame_5);
        setText(R.id.tvMaxHeartRate, String.valueOf(mSportTarget.getSportMaxHeartRemind()));
        RulerView rulerView = view.findViewById(R.id.ruler_heart);
        rulerView.setValue(mSportTarget.getSportMaxHeartRemind(), 120, 180, 1);
        rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The small offset guards the truncation against float values just below a whole
                // number, so 149.9999 becomes 150 rather than 149.
                int intValue = (int) (value + 0.001);
                setText(R.id.tvMaxHeartRate, String.valueOf(intValue));
                mSportTarget.setSportMaxHeartRemind(intValue);
            }
        });
        int min = 5, max = 185;
        // The ruler counts tenths of the unit, so min and max are ten times the allowed target: 10
        // to 300 covers 1 to 30 in unit 1, and 5 to 185 covers 0.5 to 18.5 otherwise. Targets
        // outside these ranges are clamped before display, and in the other unit a value below 0.5
        // is set to 1.
        if (mDistanceUnit == 1) {
            min = 10;
            max = 300;
            mDistanceTarget = mSportTarget.getTargetDistance();
            if (mDistanceTarget < 1) {
                mDistanceTarget = 1;
            }
            if(mDistanceTarget > 30) {
                mDistanceTarget = 30;
            }
            setText(R.id.tvTargetDistance, Utils.getStrValue(mDistanceTarget) + getString(R.string.gl));
        } else {
            mDistanceTarget = Utils.kmToYL(mSportTarget.getTargetDistance());
            if(mDistanceTarget < 0.5) {
                mDistanceTarget = 1;
            }
            if (mDistanceTarget > 18.5) {
                mDistanceTarget = 18.5;
            }
            setText(R.id.tvTargetDistance, Utils.getStrValue(mDistanceTarget) + getString(R.string.yl));
        }
        // the ruler works in tenths of the distance unit
        int target = (int) (mDistanceTarget * 10);
        rulerView = view.findViewById(R.id.ruler_distance);
        rulerView.setValue(10);
        rulerView.setValue(target, min, max, 1);
        rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Converts ruler tenths back to the unit through a formatted string, so a ruler
                // value of 47 gives 4.7.
                mDistanceTarget = Double.parseDouble(Utils.getStrValue(value * 0.1));
                if (mDistanceUnit == 1) {
                    setText(R.id.tvTargetDistance, mDistanceTarget + getString(R.string.gl));
                } else {
                    setText(R.id.tvTargetDistance, mDistanceTarget + getString(R.string.yl));
                }
            }
        });

    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRight:
                if (mDistanceUnit == 1) {
                    mSportTarget.setTargetDistance(mDistanceTarget);
                } else {
                    // For units other than 1, the displayed value is converted back with
                    // Utils.YLToKm and Utils.getDoubleValue before being stored.
                    mSportTarget.setTargetDistance(Utils.getDoubleValue(Utils.YLToKm(mDistanceTarget)));
                }
                DataManager.getInstance().saveSportTarget(mSportTarget);
                goBack();
                break;
            case R.id.ivSwitch_1:
                mSportTarget.setHeartSwitch(mSportTarget.getHeartSwitch() == 1 ? 0 : 1);
                ((ImageView) view).setImageResource(mSportTarget.getHeartSwitch() == 1 ?
                        R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
                int maxHeart = mSportTarget.getSportMaxHeartRemind();
                int heartSwitch = mSportTarget.getHeartSwitch();
                // Toggling the heart switch is sent to the device over Bluetooth right away, with
                // the switch value passed as both of the first two arguments.
                BluetoothManager.getInstance().setHeartRate(heartSwitch, heartSwitch, maxHeart);
                break;
            case R.id.ivSwitch_2:
                mSportTarget.setDistanceSwitch(mSportTarget.getDistanceSwitch() == 1 ? 0 : 1);
                ((ImageView) view).setImageResource(mSportTarget.getDistanceSwitch() == 1 ?
                        R.drawable.alarm_fame_4 : R.drawable.alarm_fame_5);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving also happens here, so edits are kept when the screen is left without tvRight.
        if (mDistanceUnit == 1) {
            mSportTarget.setTargetDistance(mDistanceTarget);
        } else {
            mSportTarget.setTargetDistance(Utils.getDoubleValue(Utils.YLToKm(mDistanceTarget)));
        }
        DataManager.getInstance().saveSportTarget(mSportTarget);
        final Device d = DataManager.getInstance().getBindDevice();
        // Device parameters are sent only when a device is bound, and on a new thread so the
        // Bluetooth call runs off the main thread.
        if (d != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    BluetoothManager.getInstance().setDeviceParams(mSportTarget, d,
                            DataManager.getInstance().getMyUserInfo());
                }
            }).start();

        }
    }
}
