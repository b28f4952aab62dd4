/*
 * Lets the user log in with a phone number and an SMS code. Text watchers on the phone and code
 * fields enable the login button only while both fields hold text. A send-code click checks the
 * phone and the network, starts a 60-second countdown on a Timer and then requests the SMS. A
 * login click checks the phone again and calls loginWithSms. On a returned user it stores the
 * profile and the first device, then opens either profile editing or HomeActivity. The countdown
 * Timer is shared by the click handler, the tick task and onDestroyView, and the view teardown
 * cancels it.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bean.BaseBean;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.NetUtil;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginFragment extends BaseFragment {
    /**
     * Created anew on each accepted send-code click. It is cancelled and set to null when the
     * countdown reaches zero or the view is destroyed.
     */
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Seconds left before the code can be resent. It is set to 60 on send and lowered by one on
     * each tick, always on the UI thread.
     */
    private int mTotalTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_login;
    }

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.sjhdr);
        setTextColor(R.id.tvTitle, R.color.color_77_77_77);
        // All three clicks are routed to onClick, which tells them apart by view id.
        setViewsOnClickListener(R.id.tvSendCode, R.id.ivClear, R.id.tvLogin);
        ((EditText) fv(R.id.etPhone)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The button state is checked again after every edit to either field, so it always
                // follows what both fields currently hold.
                isCanClickLogin();
            }
        });
        ((EditText) fv(R.id.etVerCode)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                isCanClickLogin();
            }
        });
    }

    /**
     * Turns on the login button (button_sj_1) only when both fields are non-empty; otherwise it is
     * disabled and shows button_sj_2. Only emptiness is tested here, and the phone format is
     * checked later in onClick.
     */
    private void isCanClickLogin() {
        final String phone = getTextById(R.id.etPhone);
        final String verCode = getTextById(R.id.etVerCode);
        TextView loginView = fv(R.id.tvLogin);
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verCode)) {
            loginView.setBackgroundResource(R.drawable.button_sj_2);
            loginView.setEnabled(false);
        } else {
            loginView.setBackgroundResource(R.drawable.button_sj_1);
            loginView.setEnabled(true);
        }
    }

    @Override
    public void onClick(final View view) {
        int clickId = view.getId();
        // Clearing the phone field also fires its watcher, which then disables the login button.
        if (clickId == R.id.ivClear) {
            ((EditText) fv(R.id.etPhone)).setText("");
        } else if (clickId == R.id.tvSendCode) {
            final String phone = getTextById(R.id.etPhone);
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.string.qsrsjh));
                return;
            }
            if (!Utils.isMobileNumber(phone)) {
                showToast(getString(R.string.qsrzqsjh));
                return;
            }
            // The checks run in order: empty phone, invalid format, then no connection. Each one
            // shows its own toast and returns before any timer starts.
            if (!NetUtil.isConnected(getActivity())) {
                showToast(getString(R.string.qjcwl));
                return;
            }
            // The first tick runs after one second and then one runs each second. With 60 the
            // label shows 59 after the first second, and after the 60th tick the count hits 0 and
            // the button is enabled again.
            mTotalTime = 60;
            mTimer = new Timer();
            initTimerTask();
            mTimer.schedule(mTask, 1000, 1000);
            // The button is disabled at once because the first tick only comes a second later.
            view.setEnabled(false);
            EditText etVerCode = fv(R.id.etVerCode);
            // Focus moves to the code field so the user can type the SMS code next.
            etVerCode.setFocusable(true);
            etVerCode.setFocusableInTouchMode(true);
            etVerCode.requestFocus();
            // The countdown is already running before this request, so it goes on whatever the
            // result. A server message is shown only if the view still exists and the message is
            // non-empty.
            HttpMethods.getInstance().sendSmsCode(phone, new ProgressSubscriber<>(new SubscriberOnNextListener<BaseBean>() {
                @Override
                public void onNext(BaseBean baseBean, String msg) {
                    if (getView() != null && !TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    }
                }
            }, getActivity(), false, (BaseActivity) getActivity()));
        } else if (clickId == R.id.tvLogin) {
            // Only the phone is checked again here; the code field must already be non-empty for
            // the button to be enabled.
            final String phone = getTextById(R.id.etPhone);
            if (TextUtils.isEmpty(phone)) {
                showToast(getString(R.string.qsrsjh));
                return;
            }
            if (!Utils.isMobileNumber(phone)) {
                showToast(getString(R.string.qsrzqsjh));
                return;
            }
            final String verCode = getTextById(R.id.etVerCode);
            HttpMethods.getInstance().loginWithSms(phone, verCode, new ProgressSubscriber<>(new SubscriberOnNextListener<UserInfoBean>() {
                @Override
                public void onNext(UserInfoBean userInfoBean, String msg) {
                    // The response can arrive after the view is gone, and then nothing is done.
                    if (getView() == null) {
                        return;
                    }
                    if (userInfoBean != null) {
                        DataManager.getInstance().saveMyUserInfo(userInfoBean);
                        ArrayList<Device> devices = userInfoBean.getDevices();
                        if (devices != null && !devices.isEmpty()) {
                            // Only the first device in the list is stored as the bound device.
                            DataManager.getInstance().saveBindDevice(devices.get(0));
                        }
                        // An empty nickname sends the user to profile editing and removes this
                        // page. Otherwise the current time in milliseconds is stored as
                        // lastGetTokenTime, HomeActivity is opened with key_come_from_splash set,
                        // and the other activities are finished.
                        if (TextUtils.isEmpty(userInfoBean.getNickname())) {
                            gotoPager(EditUserProfileFragment.class, null);
                            goBack();
                        } else {
                            Preferences.getInstacne().setValues("lastGetTokenTime", System.currentTimeMillis());
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            intent.putExtra("key_come_from_splash", true);
                            getActivity().startActivity(intent);
                            ((BaseActivity) getActivity()).finishAllOtherActivity();
                        }
                    }
                }
            }, getActivity(), (BaseActivity) getActivity()));
        }
    }

    /**
     * A fresh TimerTask is built before each schedule call because java.util.Timer rejects a task
     * that has already been scheduled.
     */
    private void initTimerTask() {
        mTask = new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on the Timer's own background thread, so the view changes are
                // posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        --mTotalTime;
                        TextView tvSendCode = fv(R.id.tvSendCode);
                        // At zero the button shows cxfs_2 in black, is enabled again, and the
                        // timer is stopped. Before that it shows cxfs filled with the remaining
                        // seconds, in white, and stays disabled.
                        if (mTotalTime <= 0) {
                            tvSendCode.setTextColor(getResources().getColor(R.color.color_00_00_00));
                            tvSendCode.setText(getString(R.string.cxfs_2));
                            tvSendCode.setEnabled(true);
                            mTimer.cancel();
                            mTimer = null;
                        } else {
                            tvSendCode.setTextColor(getResources().getColor(R.color.color_ff_ff_ff));
                            tvSendCode.setText(getString(R.string.cxfs, String.valueOf(mTotalTime)));
                            tvSendCode.setEnabled(false);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void updateUIText() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks when the view goes away; the null check covers a countdown that never
        // started or already ended.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
