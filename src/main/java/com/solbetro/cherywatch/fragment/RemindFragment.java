/*
 * Shows nine reminder switches for the bound Device and flips one stored flag per tap.
 * onViewCreated asks for the contacts permission and paints each switch from its flag. A flag of 1
 * draws remind_icon_11 and any other value draws remind_icon_10. onClick runs the tapped switch's
 * checks first: a runtime permission for the first two, an installed-package test for the other
 * seven, then the host activity's isEnabled(). If the checks pass, it flips the flag, may start
 * MessageService, repaints the tapped icon and writes the device back through DataManager.
 */
package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.MessageService;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.PermissionUtils;
import com.solbetro.cherywatch.utils.Utils;

//智能提醒
public class RemindFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remind;
    }

    @Override
    public void updateUIText() {

    }

    /**
     * Requests the contacts permission each time the view is created, using request code 104, the
     * same code the switch handlers use. It then draws every switch from the stored device once;
     * later changes repaint only the icon that was tapped.
     */
    @Override
    protected void onViewCreated(View view) {
        ((BaseActivity) (getActivity())).requestPermission(104, Manifest.permission.READ_CONTACTS);
        setText(R.id.tvTitle, R.string.zntx);
        //初始化界面显示
        Device device = DataManager.getInstance().getBindDevice();
        // Only a stored 1 shows the on icon, so 0 and any other value show remind_icon_10.
        setImage(R.id.ivSwitch_1, device.getCallRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_2, device.getMessageRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_3, device.getWechatRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_4, device.getQqRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_5, device.getFacebookRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_6, device.getTwitterRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_7, device.getWhatappRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_8, device.getLineRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        setImage(R.id.ivSwitch_9, device.getSkypeRemind() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);

        // Registers all nine switches so that their taps reach onClick below.
        setViewsOnClickListener(R.id.ivSwitch_1, R.id.ivSwitch_2, R.id.ivSwitch_3, R.id.ivSwitch_4, R.id.ivSwitch_5, R.id.ivSwitch_6, R.id.ivSwitch_7, R.id.ivSwitch_8, R.id.ivSwitch_9);
    }

    /**
     * Each case runs its checks in a fixed order and returns early on the first failure, leaving
     * the flag, the icon and the stored device unchanged. Only a case whose checks all pass flips
     * its flag and falls through to the shared tail.
     */
    @Override
    public void onClick(View v) {
        Device device = DataManager.getInstance().getBindDevice();
        // Ends up holding the new value of the tapped flag, which then picks the icon drawn after
        // the switch.
        int status = 0;
        switch (v.getId()) {
            case R.id.ivSwitch_1:
                // Call reminders need both READ_PHONE_STATE and CALL_PHONE. If either is missing,
                // both are requested together and the tap is dropped, so the user has to tap again
                // after granting.
                if (!PermissionUtils.isGrantPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) || !PermissionUtils.isGrantPermission(getActivity(), Manifest.permission.CALL_PHONE)) {
                    ((BaseActivity) (getActivity())).requestPermission(104, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
                    return;
                }
                // Every switch is gated on the host activity's isEnabled(); when it returns false,
                // openSetting() is called instead and the flag stays as it was.
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                // 0 becomes 1 and any other value becomes 0; for example, a stored 1 gives status
                // 0, which is saved and shown with the off icon.
                status = device.getCallRemind() == 0 ? 1 : 0;
                device.setCallRemind(status);
                break;
            case R.id.ivSwitch_2:
                // SMS reminders need only RECEIVE_SMS, requested with the same code 104.
                if (!PermissionUtils.isGrantPermission(getActivity(), Manifest.permission.RECEIVE_SMS)) {
                    ((BaseActivity) (getActivity())).requestPermission(104, Manifest.permission.RECEIVE_SMS);
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getMessageRemind() == 0 ? 1 : 0;
                device.setMessageRemind(status);
                break;
            case R.id.ivSwitch_3:
                // The remaining seven switches check that one specific app package is installed
                // instead of a permission. When it is absent, a one-button dialog is shown whose
                // message is R.string.sjswaz filled with that app's name string, and the tap is
                // dropped.
                if (!Utils.isAppAvilible(getActivity(), "com.tencent.mm")) {
                    ((BaseActivity) (getActivity())).showOneBtnDialog(getString(R.string.ts), getString(R.string.sjswaz, getString(R.string.wx)), getString(R.string.wzdl));
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getWechatRemind() == 0 ? 1 : 0;
                device.setWechatRemind(status);
                break;
            case R.id.ivSwitch_4:
                if (!Utils.isAppAvilible(getActivity(), "com.tencent.mobileqq")) {
                    ((BaseActivity) (getActivity())).showOneBtnDialog(getString(R.string.ts), getString(R.string.sjswaz, getString(R.string.qq)), getString(R.string.wzdl));
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getQqRemind() == 0 ? 1 : 0;
                device.setQqRemind(status);
                break;
            case R.id.ivSwitch_5:
                if (!Utils.isAppAvilible(getActivity(), "com.facebook.katana")) {
                    ((BaseActivity) (getActivity())).showOneBtnDialog(getString(R.string.ts), getString(R.string.sjswaz, getString(R.string.fb)), getString(R.string.wzdl));
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getFacebookRemind() == 0 ? 1 : 0;
                device.setFacebookRemind(status);
                break;
            case R.id.ivSwitch_6:
                if (!Utils.isAppAvilible(getActivity(), "com.twitter.android")) {
                    ((BaseActivity) (getActivity())).showOneBtnDialog(getString(R.string.ts), getString(R.string.sjswaz, getString(R.string.twitter)), getString(R.string.wzdl));
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getTwitterRemind() == 0 ? 1 : 0;
                device.setTwitterRemind(status);
                break;
            case R.id.ivSwitch_7:
                if (!Utils.isAppAvilible(getActivity(), "com.whatsapp")) {
                    ((BaseActivity) (getActivity())).showOneBtnDialog(getString(R.string.ts), getString(R.string.sjswaz, getString(R.string.whatapp)), getString(R.string.wzdl));
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getWhatappRemind() == 0 ? 1 : 0;
                device.setWhatappRemind(status);
                break;
            case R.id.ivSwitch_8:
                if (!Utils.isAppAvilible(getActivity(), "jp.naver.line.android")) {
                    ((BaseActivity) (getActivity())).showOneBtnDialog(getString(R.string.ts), getString(R.string.sjswaz, getString(R.string.line)), getString(R.string.wzdl));
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getLineRemind() == 0 ? 1 : 0;
                device.setLineRemind(status);
                break;
            case R.id.ivSwitch_9:
                if (!Utils.isAppAvilible(getActivity(), "com.skype.raider")) {
                    ((BaseActivity) (getActivity())).showOneBtnDialog(getString(R.string.ts), getString(R.string.sjswaz, getString(R.string.skype)), getString(R.string.wzdl));
                    return;
                }
                if (device != null && !((BaseActivity) (getActivity())).isEnabled()) {
                    ((BaseActivity) (getActivity())).openSetting();
                    return;
                }
                status = device.getSkypeRemind() == 0 ? 1 : 0;
                device.setSkypeRemind(status);
                break;
        }
        //打开监听服务
        if (device != null && device.isNeedOpenNotifyService()) {
            // isNeedOpenNotifyService is read after the setter above, so it sees the flag's new
            // value. Starting MessageService when it is already running does not create a second
            // instance of it.
            getActivity().startService(new Intent(getActivity(), MessageService.class));
        }
        ((ImageView) v).setImageResource(status == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        // Saving comes last, and every early return above skips it, so a failed check never
        // changes the stored device.
        DataManager.getInstance().saveBindDevice(device);

    }
}
