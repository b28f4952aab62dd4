/*
 * Shows the step, weight and sleep targets from the stored user profile and lets the user edit
 * each one on a RulerView, whose listener updates the matching field and label. The three fields
 * are the state shared between those listeners and onClick. Tapping tvRight converts the weight
 * back to the stored unit and sends the whole profile through HttpMethods.updateUserInfo. On a
 * non-null response it saves the new targets locally, pushes them to the bound device over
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
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.RulerView;

public class TargetFragment extends BaseFragment {

    /**
     * Daily step target, loaded from the profile and then changed by the step ruler, which is set
     * to 2000..25000 in steps of 100.
     */
    private int mSportsTarget;
    /**
     * Weight target in the display unit, not the stored one; onClick converts it back before
     * sending.
     */
    private int mWeightTarget;
    /**
     * Sleep target in hours with one decimal; the sleep ruler works in tenths of an hour.
     */
    private double mSleepTarget;

    @Override
    protected void onViewCreated(View view) {

        setText(R.id.tvTitle, R.string.mb);
        TextView tvRight = view.findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.wc));
        tvRight.setTextColor(getResources().getColor(R.color.color_00_00_00));
        tvRight.setOnClickListener(this);

        final UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();
        mSportsTarget = userInfo.getSportsTarget();
        setText(R.id.tvWalkNum, String.valueOf(mSportsTarget));
        // The calorie label is the step count times a per-step value that Utils derives from the
        // profile's weight and height.
        setText(R.id.tvHot, getString(R.string.y_qk, Utils.getStrValue(mSportsTarget * Utils.getOneStepHot(userInfo.getWeight(), userInfo.getHeight()))));

        RulerView ruler_sports = view.findViewById(R.id.ruler_sports);
        ruler_sports.setValue(mSportsTarget, 2000.0F, 25000.0F, 100);
        ruler_sports.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Adding 0.001 stops a float just under a whole number from truncating down, e.g.
                // 4999.9995 becomes 5000, not 4999.
                mSportsTarget = (int) (value + 0.001);
                setText(R.id.tvWalkNum, String.valueOf(mSportsTarget));
                setText(R.id.tvHot, getString(R.string.y_qk, Utils.getStrValue(mSportsTarget * Utils.getOneStepHot(userInfo.getWeight(), userInfo.getHeight()))));
            }
        });

        setText(R.id.tvWeightUnit, Utils.getWeightUnit(userInfo.getWeightUnit(), getActivity()));
        int weightMax;
        int weightMin;
        // Weight unit 0 keeps the stored value, 1 converts it, anything else shows it doubled
        if (userInfo.getWeightUnit() == 0) {
            // Adding 0.5 before the cast rounds to nearest (62.5 gives 63, 62.4 gives 62), and the
            // result is clamped to the same 20..200 bounds the ruler gets.
            mWeightTarget = (int) (userInfo.getWeightTarget() + 0.5);
            if (mWeightTarget < 20) {
                mWeightTarget = 20;
            }

            if (mWeightTarget > 200) {
                mWeightTarget = 200;
            }
            weightMax = 200;
            weightMin = 20;
        } else if (userInfo.getWeightUnit() == 1) {
            // The kgToBang result is rounded the same way and clamped to 45..440, matching this
            // unit's ruler bounds.
            mWeightTarget = (int) (Utils.kgToBang(userInfo.getWeightTarget()) + 0.5);
            if (mWeightTarget < 45) {
                mWeightTarget = 45;
            }
            if (mWeightTarget > 440) {
                mWeightTarget = 440;
            }
            weightMax = 440;
            weightMin = 45;
        } else {
            // Example: a stored 60.3 becomes 120.6 + 0.5 = 121.1, so 121, which is then clamped to
            // 40..400.
            mWeightTarget = (int) (userInfo.getWeightTarget() * 2 + 0.5);
            if (mWeightTarget < 40) {
                mWeightTarget = 40;
            }
            if (mWeightTarget > 400) {
                mWeightTarget = 400;
            }
            weightMax = 400;
            weightMin = 40;
        }
        setText(R.id.tvWeightNum, "" + mWeightTarget);
        RulerView ruler_weight = view.findViewById(R.id.ruler_weight);
        // The weight was clamped above, so its starting value lies inside the min and max handed
        // to the ruler.
        ruler_weight.setValue(mWeightTarget, weightMin, weightMax, 1);
        ruler_weight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mWeightTarget = (int) (value + 0.001);
                setText(R.id.tvWeightNum, "" + mWeightTarget);
            }
        });

        mSleepTarget = userInfo.getSleepTarget();
        setText(R.id.tvSleepTime, Utils.getStrValue(mSleepTarget));
        RulerView ruler_sleep = view.findViewById(R.id.ruler_sleep);
        ruler_sleep.setValue(10);
        // The ruler holds tenths, so 7.5 h becomes 75 within 40..120 (4.0 to 12.0 h); the cast
        // truncates, so 7.55 gives 75.
        ruler_sleep.setValue((int) (mSleepTarget * 10), 40.0F, 120.0F, 1);
        ruler_sleep.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // A ruler value of 75 gives 7.5. Passing it through Utils.getStrValue and back
                // keeps the field equal to the shown text; parseDouble throws if that string is
                // not a plain number.
                mSleepTarget = Double.parseDouble(Utils.getStrValue(value * 0.1));
                setText(R.id.tvSleepTime, String.valueOf(mSleepTarget));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_target;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvRight) {
            final UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();
            final int weightTarget;
            // Unit 1 is converted with Utils.bangToKg and any other non-zero unit is halved, then
            // rounded by +0.5. Because the result is an int, precision is lost: a stored 60.3
            // shows as 121 and comes back as 61.
            if (userInfo.getWeightUnit() == 0) {
                weightTarget = mWeightTarget;
            } else {
                weightTarget = (int) ((userInfo.getWeightUnit() == 1 ? Utils.bangToKg(mWeightTarget) : mWeightTarget * 0.5) + 0.5);
            }
            // A stored profile may lack these strings; they go as "" (RequestBody.create refuses null).
            HttpMethods.getInstance().updateUserInfo(userInfo.getAccess_token(), TextUtils.isEmpty(userInfo.getNickname()) ? "" : userInfo.getNickname(), userInfo.getHeight(), userInfo.getWeight(), TextUtils.isEmpty(userInfo.getGender()) ? "" : userInfo.getGender(),
                    TextUtils.isEmpty(userInfo.getBirthday()) ? "" : userInfo.getBirthday(), TextUtils.isEmpty(userInfo.getJob()) ? "" : userInfo.getJob(), null, mSportsTarget, weightTarget, mSleepTarget, userInfo.getDistanceUnit(),
                    userInfo.getWeightUnit(), userInfo.getIsSyncOpen(), new ProgressSubscriber<UserInfoBean>(new SubscriberOnNextListener<UserInfoBean>() {
                        @Override
                        public void onNext(UserInfoBean userInfoBean, String msg) {
                            // On a null response nothing is saved and the screen stays open.
                            if (userInfoBean != null) {
                                // The current token is kept unless the server returns a non-empty
                                // one.
                                if (!TextUtils.isEmpty(userInfoBean.getAccess_token())) {
                                    userInfo.setAccess_token(userInfoBean.getAccess_token());
                                }
                                // The local profile changes only after the server accepts the
                                // update.
                                userInfo.setSportsTarget(mSportsTarget);
                                userInfo.setWeightTarget(weightTarget);
                                userInfo.setSleepTarget(mSleepTarget);
                                DataManager.getInstance().saveMyUserInfo(userInfo);
                                Device device = DataManager.getInstance().getBindDevice();
                                if (device != null) {
                                    // Types 0 and 2 get the full parameter set, built from
                                    // DataManager's sport target and the just-saved profile. Type
                                    // 1 gets only the step target, and other types get nothing
                                    // over Bluetooth.
                                    if (device.getDevice_type() == 0
                                            || device.getDevice_type() == 2) {
                                        BluetoothManager.getInstance().setDeviceParams(DataManager.getInstance().getSportTarget(), DataManager.getInstance().getBindDevice(), userInfo);
                                    } else if (device.getDevice_type() == 1) {
                                        BluetoothManager.getInstance().setWalkTarget(mSportsTarget);
                                    }
                                }
                                goBack();
                            }
                        }
                    }, getActivity(), (BaseActivity) getActivity()));
        }
    }
}
