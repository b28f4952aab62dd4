/*
 * Shows a countdown image sequence and then opens the sporting page with the same arguments,
 * closing this one. While it runs, back-finishing on the host activity is turned off. If the bound
 * device has type 2, the sport type from the arguments is mapped to a code and sent over
 * Bluetooth. The timer is cancelled when the view is destroyed.
 */
package com.solbetro.cherywatch.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;

public class CountDownFragment extends BaseFragment {
    private CountDownTimer mCountDownTimer;
    private Bundle mBundle;
    private int mIndex;
    private int mSportType;

    @Override
    protected void onViewCreated(View view) {
        mBundle = getArguments();
        // Defaults to 1 when the argument is missing, and 1 maps to 0x03 below.
        mSportType = getArguments().getInt("key_base_bean", 1);
        ((EmptyActivity) getActivity()).setCanBackFinish(false);
        startCountdown();
    }

    @Override
    public void updateUIText() {

    }

    private void startCountdown() {
        mIndex = 3;
        // A 4 s timer with 1 s ticks. The first tick fires at start, so the images go kais_txt_3,
        // then 2, then 1. If a fourth tick arrives, mIndex has reached 0 and is reset to 4, so
        // kais_txt_4 is shown.
        mCountDownTimer = new CountDownTimer(4 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mIndex == 0)
                    mIndex = 4;
                ((ImageView) fv(R.id.iv)).setImageResource(getResources().getIdentifier("kais_txt_" + mIndex, "drawable", getActivity().getPackageName()));
                mIndex--;
            }

            @Override
            public void onFinish() {
                // The same bundle is passed on, so the sporting page receives the same sport type.
                gotoPager(SportingFragment.class, mBundle);
                goBack();
            }
        };
        mCountDownTimer.start();
        Device device = DataManager.getInstance().getBindDevice();
        if (device != null && device.getDevice_type() == 2) {
            BluetoothManager.getInstance().setSpecilSport(convertToSportType());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_count_down;
    }

    /**
     * 转换成参数格式
     */
    private int convertToSportType() {
        // Types 2, 4 and 6 and any unknown value map to 0x0c; for example mSportType 3 gives 0x0b
        // and 5 gives 0x05.
        int result;
        switch (mSportType) {
            case 1:
                result = 0x03;
                break;
            case 2:
                result = 0x0c;
                break;
            case 3:
               result = 0x0b;
                break;
            case 4:
                result = 0x0c;
                break;
            case 5:
                result = 0x05;
                break;
            default:
            case 6:
                result = 0x0c;
                break;
        }
        return result;
    }
}
