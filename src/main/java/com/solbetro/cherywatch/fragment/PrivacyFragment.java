/*
 * Shows the privacy settings page. A sync switch flips isSyncOpen on the stored user info, two
 * confirm dialogs erase the user's data or delete the account, a link opens the privacy policy,
 * and a dialog sets the watch's remote-start mode. Both dialog methods build a MyDialogFragment,
 * set a layout, and supply a listener. The listener's initView fills and wires the dialog's views,
 * and its onViewClick handles the button ids. The erase and delete calls send the stored access
 * token, and on success they clear local data or sign the user out.
 */
package com.solbetro.cherywatch.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.BasicResponse;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;

public class PrivacyFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy;
    }

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.ysgl);
        setViewsOnClickListener(R.id.ivSwitch, R.id.tvClear, R.id.tvRemoveAccount, R.id.tvPrivacy, R.id.control);
        // Expects a stored user. Sync value 1 shows alarm_fame_4, and any other value shows
        // alarm_fame_5.
        setImage(R.id.ivSwitch, DataManager.getInstance().getMyUserInfo().getIsSyncOpen() == 1 ? R.drawable.alarm_fame_4 : R.drawable.alarm_fame_5);

    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == R.id.ivSwitch) {
            UserInfoBean myUserInfo = DataManager.getInstance().getMyUserInfo();
            // Flips 1 to 0 and any other value to 1, then redraws the switch and saves the user
            // info locally; no request is sent here.
            myUserInfo.setIsSyncOpen(myUserInfo.getIsSyncOpen() == 1 ? 0 : 1);
            setImage(R.id.ivSwitch, myUserInfo.getIsSyncOpen() == 1 ? R.drawable.alarm_fame_4 : R.drawable.alarm_fame_5);
            DataManager.getInstance().saveMyUserInfo(myUserInfo);
        } else if (clickId == R.id.tvClear) {

            showRecoverDeviceDialog(0);
        } else if (clickId == R.id.tvRemoveAccount) {

            showRecoverDeviceDialog(1);
        } else if (clickId == R.id.tvPrivacy) {
            Bundle data = new Bundle();
            // WebSiteFragment gets the page URL under key_base_bean and its title under
            // key_base_bean_1.
            data.putString("key_base_bean", "file:////android_asset/privacy/privacyqirui.html");
            data.putString("key_base_bean_1",getString(R.string.yszcsm));
            gotoPager(WebSiteFragment.class, data);
        }else if(clickId==R.id.control)
        {
            showRemoteStartDialog();
        }
    }

    /**
     * Type 0 is the erase-data dialog and type 1 the delete-account dialog; the type picks both
     * texts and the request sent. Only btn2 has an action in this listener.
     */
    private void showRecoverDeviceDialog(final int type) {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_two_btn_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                if (type == 0) {
                    ((TextView) view.findViewById(R.id.tv1)).setText(getResources().getString(R.string.qcydsj));
                    ((TextView) view.findViewById(R.id.tv2)).setText(getResources().getString(R.string.qdqcydsysj));
                } else if (type == 1) {
                    ((TextView) view.findViewById(R.id.tv1)).setText(getResources().getString(R.string.zxdqyh));
                    ((TextView) view.findViewById(R.id.tv2)).setText(getResources().getString(R.string.qdzxdqzh));
                }

                dialogFragment.setDialogViewsOnClickListener(view, R.id.btn1, R.id.btn2);
            }

            @Override
            public void onViewClick(int viewID) {
                if (viewID == R.id.btn2) {
                    if (type == 0) {
                        // On success the six local caches of sport, sleep and heart data are each
                        // saved as null, so erased data is not shown from local storage.
                        HttpMethods.getInstance().erase_user_data(DataManager.getInstance().getMyUserInfo().getAccess_token(), new ProgressSubscriber<>(new SubscriberOnNextListener() {
                            @Override
                            public void onNext(Object result, String msg) {
                                showToast(R.string.qcydsjcg);
                                DataManager.getInstance().saveSports(null);
                                DataManager.getInstance().saveSleepDatas(null);
                                DataManager.getInstance().saveHeartDatas(null);
                                DataManager.getInstance().saveWalkStatics(null);
                                DataManager.getInstance().saveLocalHearts(null);
                                DataManager.getInstance().saveLocalSleepData(null);
                            }
                        }, getActivity(), (BaseActivity) getActivity()));
                    } else {
                        HttpMethods.getInstance().delete_user_account(DataManager.getInstance().getMyUserInfo().getAccess_token(), new ProgressSubscriber<BasicResponse>(new SubscriberOnNextListener() {
                            @Override
                            public void onNext(Object result, String msg) {
                                // After deletion every activity is finished and the stored user is
                                // cleared before the login page is opened.
                                showToast(R.string.zxzhcg);
                                ((BaseActivity) getActivity()).finishAllActivity();
                                DataManager.getInstance().clearMyUserInfo();
                                gotoPager(LoginFragment.class, null);
                            }
                        }, getActivity(), (BaseActivity) getActivity()));
                    }
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Shows a dialog with its title hidden. btn1 sets remote mode 0 and btn2 sets mode 1 on the
     * BluetoothManager, and either one closes the dialog.
     */
    private void showRemoteStartDialog()
    {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_remote);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                view.findViewById(R.id.tv1).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.tv2)).setText(getResources().getString(R.string.open_remote_start));
                dialogFragment.setDialogViewsOnClickListener(view, R.id.btn1, R.id.btn2);
            }

            @Override
            public void onViewClick(int viewID) {
                switch (viewID){
                    case R.id.btn1:
                        BluetoothManager.getInstance().setRemote(0);
                        dialogFragment.dismiss();
                        break;
                    case R.id.btn2:
                        BluetoothManager.getInstance().setRemote(1);
                        dialogFragment.dismiss();
                        break;
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }
}
