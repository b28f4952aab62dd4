/*
 * Shows the signed-in user's profile summary and today's progress against targets, and links to
 * the settings, help and logout screens. updateUIText fills the fields from the user info and
 * bound device held by DataManager. setSleepData and setWalkNum are public, so the sleep and step
 * values can be refreshed on their own, and both return early once the view is gone. Clicks are
 * dispatched by id in onClick, and logout passes through a confirmation dialog before the stored
 * user is cleared.
 */
package com.solbetro.cherywatch.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.util.Calendar;

public class MeFragment extends BaseFragment {

    @Override
    protected void onViewCreated(View view) {
        view.setOnClickListener(this);
        setViewsOnClickListener(R.id.llAvater, R.id.llTarget1, R.id.llTarget2, R.id.llTarget3, R.id.tvDw,
                        R.id.tvSync, R.id.tvHelp, R.id.tvPrivacy, R.id.tvAbout,R.id.tvLogout,R.id.feedback,R.id.product);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void updateUIText() {
        // The user info is dereferenced without a null check, so this expects a logged-in user;
        // the device may be null, in which case the step count shows 0.
        UserInfoBean userBean = DataManager.getInstance().getMyUserInfo();
        Device device = DataManager.getInstance().getBindDevice();
        setText(R.id.tvName, userBean.getNickname());
        // The avatar URL is the server base URL with the user's icon path appended, and ms_tx_1 is
        // used as the placeholder image.
        Utils.loadImage(R.drawable.ms_tx_1, DataManager.getInstance().getServerUrl()+userBean.getIcon_url(),fv(R.id.ivAvater));
        setText(R.id.tvWalkNum, (device == null ? 0 : device.getWalkNum()) + "/");
        setText(R.id.tvTotalWalkNum, String.valueOf(userBean.getSportsTarget()));
        setSleepData();
        setText(R.id.tvSleepTimeTarget, userBean.getSleepTarget() +"");
        setText(R.id.tvWeightUnit, Utils.getWeightUnit(userBean.getWeightUnit(), getActivity()));
        // Unit 0 shows the stored values as they are. Unit 1 converts them with Utils.kgToBang and
        // rounds to the nearest integer by adding 0.5 before truncating, so 154.3 becomes 154 and
        // 154.6 becomes 155. Any other unit doubles the stored value, so a weight of 60 shows as
        // 120/.
        if (userBean.getWeightUnit() == 0) {
            setText(R.id.tvWeight, userBean.getWeight() +"/");
            setText(R.id.tvWeigthTarget, String.valueOf(userBean.getWeightTarget()));
        } else if (userBean.getWeightUnit() == 1) {
            setText(R.id.tvWeight, Utils.getStrValue((int)(Utils.kgToBang(userBean.getWeight()) + 0.5)) +"/");
            setText(R.id.tvWeigthTarget,Utils.getStrValue((int)(Utils.kgToBang(userBean.getWeightTarget()) + 0.5)));
        } else {
            setText(R.id.tvWeight,(userBean.getWeight() * 2) +"/");
            setText(R.id.tvWeigthTarget, String.valueOf(userBean.getWeightTarget() * 2));
        }
    }

    public void setSleepData() {
        if (getView() == null) {
            return;
        }
        Device device = DataManager.getInstance().getBindDevice();
        // With no bound device or zero sleep minutes, the display is 0.0/.
        boolean isNoSleepData = device == null || device.getTotalSleepTime() == 0;
        if (isNoSleepData) {
            setText(R.id.tvSleepTime, "0.0/");
        } else {
            // The total counts as today's if the sleep date is today, or if the date plus the
            // total minutes ends today: a session starting at 23:00 yesterday with 480 minutes
            // ends at 07:00 today and is shown.
            boolean isTodaySleepData = Utils.isSameDay(Utils.dateStrToLong2(device.getSleepDate()), System.currentTimeMillis());
            if (!isTodaySleepData) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(Utils.dateStrToLong2(device.getSleepDate()));
                c.add(Calendar.MINUTE, device.getTotalSleepTime());
                isTodaySleepData = Utils.isSameDay(c.getTimeInMillis(), System.currentTimeMillis());
            }
            // Minutes are shown as hours, so 450 minutes becomes 7.5 before Utils.getStrValue
            // formats it.
            setText(R.id.tvSleepTime, isTodaySleepData ? (Utils.getStrValue(device.getTotalSleepTime() * 1.0/ 60) +"/") : "0.0/");
        }
    }

    /**
     * Updates only the step count, with the same trailing slash that updateUIText puts before the
     * target.
     */
    public void setWalkNum(int num) {
        if (getView() == null) {
            return;
        }
        setText(R.id.tvWalkNum, num + "/");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback:
                gotoPager(FeedBackFragment.class, null);
                break;
            case R.id.product:
                gotoPager(ProductVideoFragment.class, null);
                break;
            case R.id.llAvater://编辑头像名称性别目标
                gotoPager(EditUserProfileFragment.class, null);
                break;
            // All three target rows open the same TargetFragment.
            case R.id.llTarget1://健康监测目标
            case R.id.llTarget2://运动监测目标
            case R.id.llTarget3://睡眠监测目标
                gotoPager(TargetFragment.class, null);
                break;
            case R.id.tvDw://单位
                gotoPager(UnitFragment.class, null);
                break;
            case R.id.tvSync://同步
                gotoPager(SyncSportsDataFragment.class, null);
                break;
            case R.id.tvHelp://帮助
                // Opens the bundled help page in WebSiteFragment using the same two keys that the
                // login screen uses for its privacy page.
                Bundle bundle = new Bundle();
                bundle.putString("key_base_bean","file:////android_asset/help_html/help.html");
                bundle.putString("key_base_bean_1", getString(R.string.sybz));
                gotoPager(WebSiteFragment.class, bundle);
                break;
            case R.id.tvPrivacy:
                gotoPager(PrivacyFragment.class, null);
                break;
            case R.id.tvAbout:
                gotoPager(AboutUsFragment.class, null);
                break;
            case R.id.tvLogout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * Builds a two-button confirmation. initView hides tv1, sets the tv2 message and passes btn1
     * and btn2 to setDialogViewsOnClickListener. onViewClick acts only on btn2: it clears the
     * stored user, opens LoginFragment while getActivity() is still available, and then finishes
     * the current activity.
     */
    private void showLogoutDialog() {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_two_btn_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {

            @Override
            public void onViewClick(int id) {
                if (id == R.id.btn2) {
                    DataManager.getInstance().clearMyUserInfo();
                    gotoPager(LoginFragment.class, null);
                    getActivity().finish();
                }
            }

            @Override
            public void initView(View view) {
                view.findViewById(R.id.tv1).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.tv2)).setText(getResources().getString(R.string.qdtcdqzh));
                dialogFragment.setDialogViewsOnClickListener(view, R.id.btn1, R.id.btn2);
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }
}
