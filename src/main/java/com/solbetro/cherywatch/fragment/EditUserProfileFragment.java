/*
 * Lets the signed-in user edit nickname, job, avatar, birthday, gender, weight and height, then
 * submit the whole profile. onViewCreated seeds every field from the stored user info, converting
 * weight and height into the user's chosen units and clamping them to the ruler ranges. Nickname,
 * job and avatar are edited on other screens: onClick records which one in mSelectType, and
 * onResume reads the returned string from DataManager's shared object. The finish button
 * validates, converts weight and height back to the stored units and calls updateUserInfo, then
 * moves to HomeActivity.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.RulerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 编辑个人资料
 */
public class EditUserProfileFragment extends BaseFragment {

    /**
     * Birthday parts with a 1-based month; -1 means unset (no stored birthday, or one that failed
     * to parse), and finish refuses to submit while the year is not positive.
     */
    private int mBirthYear = -1, mBirthMonth = -1, mBirthDay = -1;
    /**
     * Gender code: "0" selects the male radio button and head image, "1" the female ones; an empty
     * stored value is treated as "0".
     */
    private String mGener;
    /**
     * Held in the units shown on the rulers, which are not necessarily the units sent to the
     * server; the finish branch converts them back.
     */
    private int mWeight = -1, mHeight = -1;
    /**
     * Set in onClick before leaving this page and read in onResume to decide which field the
     * returned string fills.
     */
    private int mSelectType;// 0--为name，1--为Job，2--为avater
    /**
     * Start as the stored values and are replaced by text returned through onResume; both must be
     * non-empty to submit.
     */
    private String mNickname, mJob;
    /**
     * Null until a photo is picked; it is passed to updateUserInfo as it is, null included.
     */
    private File mAvaterFile;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_user_profile;
    }

    @Override
    protected void onViewCreated(View rootView) {
        setViewsOnClickListener(R.id.rlAvater, R.id.tvName, R.id.llBirthDay, R.id.llJob, R.id.tvFinish);
        final UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();
        mNickname = userInfo.getNickname();
        mJob = userInfo.getJob();
        // Calendar.MONTH counts January as 0, so one is added to keep mBirthMonth 1-based. Any
        // parse failure resets all three parts to -1 rather than leaving a partial date.
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = formatter.parse(userInfo.getBirthday());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                mBirthYear = calendar.get(Calendar.YEAR);
                mBirthMonth = calendar.get(Calendar.MONTH) + 1;
                mBirthDay = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                mBirthYear = -1;
                mBirthMonth = -1;
                mBirthDay = -1;
            }
        }
        // The phone row and its divider appear only when a number is stored, and the number is
        // shown masked.
        if (TextUtils.isEmpty(userInfo.getPhone_number())) {
            setViewGone(R.id.llPhone, R.id.phoneLine);
        } else {
            setViewVisible(R.id.llPhone, R.id.phoneLine);
            setText(R.id.tvPhone, getNewPhone(userInfo.getPhone_number()));
        }
        // Empty values display placeholder strings, but the placeholders never become mNickname or
        // mJob, so validation still sees them as empty.
        setText(R.id.tvName, TextUtils.isEmpty(mNickname) ? getString(R.string.bjmz) : mNickname);
        setText(R.id.tvBirthday, TextUtils.isEmpty(userInfo.getBirthday()) ? getString(R.string.qxz) : userInfo.getBirthday());
        setText(R.id.tvJob, TextUtils.isEmpty(mJob) ? getString(R.string.qxz) : mJob);
        // The stored icon path is appended to the server URL; ms_tx_1 is the fallback image.
        Utils.loadImage(R.drawable.ms_tx_1, DataManager.getInstance().getServerUrl() + userInfo.getIcon_url(), fv(R.id.ivAvater));
        mGener = userInfo.getGender();
        if (TextUtils.isEmpty(mGener))
            mGener = "0";
        if (mGener.equals("0"))
            ((RadioButton) rootView.findViewById(R.id.rbMale)).setChecked(true);
        else
            ((RadioButton) rootView.findViewById(R.id.rbFemale)).setChecked(true);
        showGener();
        ((RadioGroup) rootView.findViewById(R.id.rgGener)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rbFemale)
                    mGener = "1";
                else
                    mGener = "0";
                showGener();
            }
        });
        RulerView ruler_weight = rootView.findViewById(R.id.ruler_weight);
        int minWeight = 0, maxWeight = 0;
        // Unit 0 uses the stored weight, rounded by adding 0.5 before truncating (62.6 gives 63);
        // zero or less defaults to 50, and the result is clamped to 20..200. Unit 1 converts with
        // Utils.kgToBang and clamps to 40..440. Any other unit doubles the value (62.6 gives 125)
        // and clamps to 40..400, so a zero weight shows as 40 there.
        if (userInfo.getWeightUnit() == 0) {
            mWeight = (int) (userInfo.getWeight() + 0.5);
            if (mWeight <= 0)
                mWeight = 50;
            if (mWeight < 20) {
                mWeight = 20;
            }
            if (mWeight > 200)
                mWeight = 200;
            minWeight = 20;
            maxWeight = 200;
        } else if (userInfo.getWeightUnit() == 1) {
            mWeight = (int) (Utils.kgToBang(userInfo.getWeight()) + 0.5);
            if (mWeight < 40) {
                mWeight = 40;
            }
            if (mWeight > 440)
                mWeight = 440;
            minWeight = 40;
            maxWeight = 440;
        } else {
            mWeight = (int) (userInfo.getWeight() * 2 + 0.5);
            if (mWeight < 40) {
                mWeight = 40;
            }
            if (mWeight > 400)
                mWeight = 400;
            minWeight = 40;
            maxWeight = 400;
        }
        // The ruler's bounds are the same ones used for clamping, so the starting value always
        // lies inside its range.
        ruler_weight.setValue(mWeight, minWeight, maxWeight, 1);
        setText(R.id.tvWeightUnit, mWeight + Utils.getWeightUnit(userInfo.getWeightUnit(), getActivity()));
        ruler_weight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Adding 0.01 before truncating keeps a float such as 64.999 from dropping to 64.
                mWeight = (int) (value + 0.01f);
                setText(R.id.tvWeightUnit, mWeight + Utils.getWeightUnit(userInfo.getWeightUnit(), getActivity()));
            }
        });
        RulerView ruler_height = rootView.findViewById(R.id.ruler_height);
        int minHeight = 0, maxHeight = 0;
        // Distance unit 1 uses the stored height directly, defaulting to 170 when zero or less and
        // clamping to 80..220. Any other unit converts with Utils.cmToYC, rounds, and clamps to
        // 30..85 with no default.
        if (userInfo.getDistanceUnit() == 1) {
            mHeight = userInfo.getHeight();
            if (mHeight <= 0)
                mHeight = 170;
            if (mHeight < 80) {
                mHeight = 80;
            }
            if (mHeight > 220)
                mHeight = 220;
            minHeight = 80;
            maxHeight = 220;
        } else {
            mHeight = (int) (Utils.cmToYC(userInfo.getHeight()) + 0.5);
            if (mHeight < 30)
                mHeight = 30;
            if (mHeight > 85)
                mHeight = 85;
            minHeight = 30;
            maxHeight = 85;
        }
        ruler_height.setValue(mHeight, minHeight, maxHeight, 1);
        // The unit label uses the same distance-unit test as the ranges above.
        setText(R.id.tvHeight, mHeight + getString(userInfo.getDistanceUnit() == 1 ? R.string.cm : R.string.yc_2));
        ruler_height.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mHeight = (int) (value + 0.01f);
                setText(R.id.tvHeight, mHeight + getString(userInfo.getDistanceUnit() == 1 ? R.string.cm : R.string.yc_2));
            }
        });
    }

    private void showGener() {
        ((ImageView) fv(R.id.ivHead)).setImageResource(mGener.equals("0") ? R.drawable.t_man_1 : R.drawable.t_woman_1);
    }

    /**
     * Keeps the first three and last three characters and stars the rest: the 11-character
     * "12345678901" becomes "123*****901". Strings of six characters or fewer come back unmasked.
     */
    private String getNewPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return "";
        String masked = "";
        for (int i = 0; i < phone.length(); i++) {
            if (i > 2 && i < phone.length() - 3) {
                masked += "*";
            } else {
                masked += phone.charAt(i);
            }
        }
        return masked;
    }

    @Override
    public void updateUIText() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the String left by the page or picker opened from onClick. Clearing it
        // afterwards stops a later resume from applying the same value again.
        if (DataManager.getInstance().getObject() != null && DataManager.getInstance().getObject() instanceof String) {
            if (mSelectType == 0) {
                mNickname = (String) DataManager.getInstance().getObject();
                setText(R.id.tvName, mNickname);
            } else if (mSelectType == 1) {
                mJob = (String) DataManager.getInstance().getObject();
                setText(R.id.tvJob, mJob);
            } else if (mSelectType == 2) {
                // For the avatar the string is a local file path; the image is only previewed here
                // and is uploaded with the rest of the profile on finish.
                mAvaterFile = new File((String) DataManager.getInstance().getObject());
                Utils.loadImage(R.drawable.ms_tx_1, Uri.fromFile(mAvaterFile), fv(R.id.ivAvater));
            }
            DataManager.getInstance().setObject(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAvater:
                // mSelectType must be set before leaving, so onResume routes the returned string
                // to the right field.
                mSelectType = 2;
                ((BaseActivity) getActivity()).showSelectPhotoTypeDialog();
                break;
            case R.id.tvName:
                mSelectType = 0;
                Bundle b1 = new Bundle();
                // The update page receives which field to edit and that field's current value.
                b1.putInt("key_base_bean", mSelectType);
                b1.putString("key_base_bean_1", mNickname);
                gotoPager(UpdateUerItemInfoFragment.class, b1);
                break;
            case R.id.llBirthDay:
                // The birthday dialog writes the fields directly, so mSelectType is not changed
                // here.
                showSelectDateDialog();
                break;
            case R.id.llJob:
                mSelectType = 1;
                Bundle b2 = new Bundle();
                b2.putInt("key_base_bean", mSelectType);
                b2.putString("key_base_bean_1", mJob);
                gotoPager(UpdateUerItemInfoFragment.class, b2);
                break;
            case R.id.tvFinish:
                // Checks run in order: nickname, birthday, job. The first failure shows a toast
                // and nothing is sent; weight, height and gender always hold a value, so they are
                // not checked.
                if (TextUtils.isEmpty(mNickname)) {
                    showToast(getString(R.string.qbjmz));
                    return;
                }
                if (mBirthYear <= 0) {
                    showToast(getString(R.string.qxzsr));
                    return;
                }
                if (TextUtils.isEmpty(mJob)) {
                    showToast(getString(R.string.qbjzy));
                    return;
                }
                UserInfoBean userInfo = DataManager.getInstance().getMyUserInfo();
                int weight = 0;
                // Converts the ruler values back: unit 0 is used as is, unit 1 goes through
                // Utils.bangToKg and is rounded, and other units are halved and rounded (125 gives
                // 63).
                if (userInfo.getWeightUnit() == 0) {
                    weight = mWeight;
                } else if (userInfo.getWeightUnit() == 1) {
                    weight = (int) (Utils.bangToKg(mWeight) + 0.5);
                } else {
                    weight = (int) (mWeight * 0.5 + 0.5);
                }
                int height = 0;
                if (userInfo.getDistanceUnit() == 1) {
                    height = mHeight;
                } else {
                    height = (int) (Utils.YCToCm(mHeight) + 0.5);
                }
                // Built the same way as showBirth, so the value sent matches the one displayed.
                String time = mBirthYear + "-" + Utils.getNewText(mBirthMonth) + "-" + Utils.getNewText(mBirthDay);
                // Targets, units and the sync flag are passed back exactly as held in the stored
                // profile.
                HttpMethods.getInstance().updateUserInfo(userInfo.getAccess_token(), mNickname, height, weight, mGener, time, mJob, mAvaterFile,
                        userInfo.getSportsTarget(), userInfo.getWeightTarget(), userInfo.getSleepTarget(), userInfo.getDistanceUnit(), userInfo.getWeightUnit(),
                        userInfo.getIsSyncOpen(),
                        new ProgressSubscriber<>(new SubscriberOnNextListener<UserInfoBean>() {
                            @Override
                            public void onNext(UserInfoBean userInfo, String msg) {
                                // Ignores a reply that arrives after the fragment's view is gone.
                                if (getView() == null)
                                    return;
                                if (userInfo != null) {
                                    // A reply without a token keeps the current one, so the saved
                                    // profile still carries a token for later requests.
                                    if (TextUtils.isEmpty(userInfo.getAccess_token())) {
                                        userInfo.setAccess_token(DataManager.getInstance().getMyUserInfo().getAccess_token());
                                    }
                                    DataManager.getInstance().saveMyUserInfo(userInfo);
                                    // HomeActivity opens with the splash flag set and other
                                    // activities are finished, so this page is not returned to.
                                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                                    intent.putExtra("key_come_from_splash", true);
                                    getActivity().startActivity(intent);
                                    ((BaseActivity) getActivity()).finishAllOtherActivity();
                                }
                            }
                        }, getActivity(), (BaseActivity) getActivity()));
                break;
        }
    }

    private void showSelectDateDialog() {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_select_birthday);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                DatePicker datePicker = view.findViewById(R.id.datePicker);
                //去除获取到焦点，去除点击显示键盘
                datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                // Dates after the current moment cannot be picked.
                datePicker.setMaxDate(System.currentTimeMillis());
                // An existing birthday preselects the picker, with the month turned back to
                // 0-based; an unset birthday leaves the picker's own starting date. The change
                // listener is empty because the values are read only when OK is pressed.
                if (mBirthYear > -1) {
                    datePicker.init(mBirthYear, mBirthMonth - 1, mBirthDay, new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

                        }
                    });
                }
                dialogFragment.setDialogViewsOnClickListener(view, R.id.btnCancel, R.id.btnOk);
            }

            @Override
            public void onViewClick(int viewId) {
                if (viewId == R.id.btnOk) {
                    // Only OK stores the picked date, converting the month back to 1-based; Cancel
                    // leaves the fields as they were.
                    DatePicker datePicker = dialogFragment.getView().findViewById(R.id.datePicker);
                    mBirthYear = datePicker.getYear();
                    mBirthMonth = datePicker.getMonth() + 1;
                    mBirthDay = datePicker.getDayOfMonth();
                    showBirth();
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    private void showBirth() {
        setText(R.id.tvBirthday, mBirthYear + "-" + Utils.getNewText(mBirthMonth) + "-" + Utils.getNewText(mBirthDay));
    }

}
