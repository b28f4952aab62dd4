/*
 * Lets the user choose a distance unit from two switches and a weight unit from three, kept in two
 * fields until the done button is tapped. Each switch image is drawn with alarm_fame_4 when
 * selected and alarm_fame_5 when not. Tapping tvRight sends the stored profile with the two chosen
 * units. On a non-null response it saves the units locally, updates the bound device over
 * Bluetooth according to its type, and goes back.
 */
package com.solbetro.cherywatch.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;

public class UnitFragment extends BaseFragment {
    /**
     * A value of 1 highlights ivSwitch1, and any other value highlights ivSwitch2.
     */
    private int mDistanceUnit;
    /**
     * Values 0 and 1 highlight ivSwitch3 and ivSwitch4; any other value, including 2, highlights
     * ivSwitch5.
     */
    private int mWeightUnit;

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.dw);
        TextView tvRight = view.findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.wc));
        tvRight.setTextColor(getResources().getColor(R.color.color_00_00_00));
        tvRight.setOnClickListener(this);

        final UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();
        mDistanceUnit = userInfo.getDistanceUnit();
        mWeightUnit = userInfo.getWeightUnit();
        // The units are loaded before the reset calls, so the switches first show the stored
        // selection.
        setViewsOnClickListener(R.id.ivSwitch1, R.id.ivSwitch2, R.id.ivSwitch3, R.id.ivSwitch4, R.id.ivSwitch5);

        resetLengthUnit();
        resetWeightUnit();
    }

    /**
     * Redraws both distance switches from mDistanceUnit, so exactly one of them shows as selected.
     */
    private void resetLengthUnit() {
        if (mDistanceUnit == 1) {
            setImage(R.id.ivSwitch1, R.drawable.alarm_fame_4);
            setImage(R.id.ivSwitch2, R.drawable.alarm_fame_5);
        } else {
            setImage(R.id.ivSwitch1, R.drawable.alarm_fame_5);
            setImage(R.id.ivSwitch2, R.drawable.alarm_fame_4);
        }
    }

    /**
     * Redraws all three weight switches from mWeightUnit, so exactly one of them shows as
     * selected.
     */
    private void resetWeightUnit() {
        if (mWeightUnit == 0) {
            setImage(R.id.ivSwitch3, R.drawable.alarm_fame_4);
            setImage(R.id.ivSwitch4, R.drawable.alarm_fame_5);
            setImage(R.id.ivSwitch5, R.drawable.alarm_fame_5);
        } else if (mWeightUnit == 1) {
            setImage(R.id.ivSwitch3, R.drawable.alarm_fame_5);
            setImage(R.id.ivSwitch4, R.drawable.alarm_fame_4);
            setImage(R.id.ivSwitch5, R.drawable.alarm_fame_5);
        } else {
            setImage(R.id.ivSwitch3, R.drawable.alarm_fame_5);
            setImage(R.id.ivSwitch4, R.drawable.alarm_fame_5);
            setImage(R.id.ivSwitch5, R.drawable.alarm_fame_4);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unit;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                final UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();
                // Sends every other profile field unchanged from the stored info, with only the
                // two units taken from this screen.
                // A stored profile may lack these strings; they go as "" (RequestBody.create refuses null).
                HttpMethods.getInstance().updateUserInfo(userInfo.getAccess_token(), TextUtils.isEmpty(userInfo.getNickname()) ? "" : userInfo.getNickname(), userInfo.getHeight(), userInfo.getWeight(), TextUtils.isEmpty(userInfo.getGender()) ? "" : userInfo.getGender(),
                        TextUtils.isEmpty(userInfo.getBirthday()) ? "" : userInfo.getBirthday(), TextUtils.isEmpty(userInfo.getJob()) ? "" : userInfo.getJob(), null, userInfo.getSportsTarget(), userInfo.getWeightTarget(), userInfo.getSleepTarget(), mDistanceUnit,
                        mWeightUnit, userInfo.getIsSyncOpen(), new ProgressSubscriber<UserInfoBean>(new SubscriberOnNextListener<UserInfoBean>() {
                            @Override
                            public void onNext(UserInfoBean userInfoBean, String msg) {
                                // A null response saves nothing and leaves the screen open.
                                if (userInfoBean != null) {
                                    // The current token is replaced only when the server returns a
                                    // non-empty one.
                                    if (!TextUtils.isEmpty(userInfoBean.getAccess_token())) {
                                        userInfo.setAccess_token(userInfoBean.getAccess_token());
                                    }
                                    // The local units change only after the server accepts them.
                                    userInfo.setWeightUnit(mWeightUnit);
                                    userInfo.setDistanceUnit(mDistanceUnit);
                                    DataManager.getInstance().saveMyUserInfo(userInfo);

                                    Device device = DataManager.getInstance().getBindDevice();
                                    if (device != null) {
                                        if (device.getDevice_type() == 0
                                                || device.getDevice_type() == 2) {
                                            // The user info is read again from DataManager after
                                            // the save, rather than using the local reference.
                                            BluetoothManager.getInstance().setDeviceParams(DataManager.getInstance().getSportTarget(), device, DataManager.getInstance().getMyUserInfo());
                                        } else if (device.getDevice_type() == 1) {
                                            // The watch uses the inverse encoding of the distance unit
                                            BluetoothManager.getInstance().setUnit(userInfo.getDistanceUnit() == 1 ? 0 : 1);
                                        }
                                    }
                                    goBack();
                                }
                            }
                        }, getActivity(), false, (BaseActivity) getActivity()));
                break;

            case R.id.ivSwitch1:
                // The switch cases change only the field and the images; nothing is stored until
                // tvRight is tapped.
                mDistanceUnit = 1;
                resetLengthUnit();
                break;

            case R.id.ivSwitch2:
                mDistanceUnit = 0;
                resetLengthUnit();
                break;

            case R.id.ivSwitch3:
                mWeightUnit = 0;
                resetWeightUnit();
                break;

            case R.id.ivSwitch4:
                mWeightUnit = 1;
                resetWeightUnit();
                break;

            case R.id.ivSwitch5:
                mWeightUnit = 2;
                resetWeightUnit();
                break;
        }
    }
}
