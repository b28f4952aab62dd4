/*
 * Edits the bound device's sit-time reminder: an on/off switch, an interval in minutes, and a
 * start and end time of day. Toggling the switch passes it to BluetoothManager at once. Interval
 * and time picks from the two dialog kinds are only saved through DataManager, and they reach
 * BluetoothManager in onPause as one setLongTimeSitRemind call. After each change,
 * resetViewBySwitch rereads the device and redraws the three rows. A negative stored value means
 * unset and shows as empty text.
 */
package com.solbetro.cherywatch.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.wheelview.adapter.ArrayWheelAdapter;
import com.solbetro.cherywatch.widgets.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//久坐提醒
public class SitLongRemindFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sit_long_remind;
    }

    @Override
    public void updateUIText() {

    }

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.jztx);
        setViewsOnClickListener(R.id.ivSwitch, R.id.ll1, R.id.ll2, R.id.ll3);
        resetViewBySwitch();
    }

    /**
     * Rebuilds the switch icon and all three row labels from the stored device, so it must run
     * after every save to keep the screen in step.
     */
    private void resetViewBySwitch() {
        Device device = DataManager.getInstance().getBindDevice();
        setImage(R.id.ivSwitch, device.getSitTimeSwitch() == 1 ? R.drawable.remind_icon_11 : R.drawable.remind_icon_10);
        // A negative interval, hour or minute leaves its row blank; a sitTime of 45, for example,
        // shows as 45 followed by R.string.fz.
        String sitTimeText = device.getSitTime() >= 0 ? (device.getSitTime() + getString(R.string.fz)) : "";
        setSitTime(fv(R.id.ll1), device.getSitTimeSwitch(), sitTimeText);
        String startTimeText = device.getSitStartHour() >= 0 && device.getSitStartMin() >= 0 ? (Utils.getNewText(device.getSitStartHour()) + ":" + Utils.getNewText(device.getSitStartMin())) : "";
        setSitTime(fv(R.id.ll2), device.getSitTimeSwitch(), startTimeText);
        String endTimeText = device.getSitEndHour() >= 0 && device.getSitEndMin() >= 0 ? (Utils.getNewText(device.getSitEndHour()) + ":" + Utils.getNewText(device.getSitEndMin())) : "";
        setSitTime(fv(R.id.ll3), device.getSitTimeSwitch(), endTimeText);
    }

    /**
     * Expects root to have at least three children with a TextView at index 2; child 1 is left
     * untouched. While the switch is off, the row is disabled, and a disabled view does not fire
     * its click listener, so the dialogs cannot be opened.
     */
    private void setSitTime(LinearLayout root, int status, String time) {
        if (status == 1) {
            root.setEnabled(true);
            root.getChildAt(0).setAlpha(1f);
            root.getChildAt(2).setAlpha(1f);
        } else {
            root.setEnabled(false);
            root.getChildAt(0).setAlpha(0.5f);
            root.getChildAt(2).setAlpha(0.5f);
        }
        TextView tv = (TextView) (root.getChildAt(2));
        tv.setText(time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSwitch:
                Device device = DataManager.getInstance().getBindDevice();
                // Turns 1 into 0 and any other value into 1, passes just the switch state to
                // BluetoothManager, then saves and redraws.
                device.setSitTimeSwitch(device.getSitTimeSwitch() == 1 ? 0 : 1);
                BluetoothManager.getInstance().setSitTimeSwitch(device.getSitTimeSwitch());
                DataManager.getInstance().saveBindDevice(device);
                resetViewBySwitch();
                break;
            case R.id.ll1:
                showSelectSitTimeDialog();
                break;
            case R.id.ll2:
                showSelectTimeDialog(0, getString(R.string.kssj));
                break;
            case R.id.ll3:
                showSelectTimeDialog(1, getString(R.string.jssj));
                break;
        }
    }

    /**
     * Sends the whole reminder when the screen is left, but only if the interval is above 0 and
     * both hours are set; the minutes are not checked. With the switch off, the interval is sent
     * as 0: 9:00 to 18:00 at 45 minutes, switched off, sends (9, 0, 18, 0, 0).
     */
    @Override
    public void onPause() {
        super.onPause();
        Device device = DataManager.getInstance().getBindDevice();
        if (device.getSitTime() > 0 && device.getSitStartHour() >= 0 && device.getSitEndHour() >= 0) {
            BluetoothManager.getInstance().setLongTimeSitRemind(device.getSitStartHour(), device.getSitStartMin(), device.getSitEndHour(), device.getSitEndMin(), (device.getSitTimeSwitch() == 0 ? 0 : device.getSitTime()));
        }
    }

    /**
     * Shows a wheel of 81 items, 10 to 90 minutes, where an item's index is its minutes minus 10.
     */
    private void showSelectSitTimeDialog() {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_select_sit_time);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                WheelView wheelView = view.findViewById(R.id.wheelview);
                wheelView.setCyclic(false);
                List<String> list = new ArrayList<>();
                for (int i = 10; i <= 90; i++) {
                    list.add((i + getString(R.string.fz)));
                }
                Device device = DataManager.getInstance().getBindDevice();
                int time = device.getSitTime();
                // A stored interval below 10, which includes unset values, starts the wheel at 30
                // minutes, which is index 20.
                if (time < 10) {
                    time = 30;
                }
                wheelView.setCurrentItem(time - 10);
                wheelView.setAdapter(new ArrayWheelAdapter(list));
                dialogFragment.setDialogViewsOnClickListener(view, R.id.btnCancel, R.id.btnOk);
            }

            @Override
            public void onViewClick(int viewId) {
                switch (viewId) {
                    // Cancel has no case here, so only OK changes anything. For example, index 35
                    // stores 45 minutes, which is passed to BluetoothManager only in onPause.
                    case R.id.btnOk:
                        WheelView wheelView = dialogFragment.getView().findViewById(R.id.wheelview);
                        int index = wheelView.getCurrentItem();
                        int time = index + 10;
                        Device device = DataManager.getInstance().getBindDevice();
                        device.setSitTime(time);
                        DataManager.getInstance().saveBindDevice(device);
                        resetViewBySwitch();
                        break;
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * A timeType of 0 edits the start time and any other value edits the end time; title becomes
     * the dialog heading.
     */
    private void showSelectTimeDialog(int timeType, String title) {
        MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_select_time);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View view) {
                ((TextView) (view.findViewById(R.id.tvTitle))).setText(title);
                Device device = DataManager.getInstance().getBindDevice();

                TimePicker timePicker = view.findViewById(R.id.timePicker);
                timePicker.setIs24HourView(true);
                // The picker starts on the stored time when its hour is set, and on the current
                // clock time otherwise.
                if (timeType == 0 && device.getSitStartHour() >= 0) {
                    timePicker.setCurrentHour(device.getSitStartHour());
                    timePicker.setCurrentMinute(device.getSitStartMin());
                } else if (timeType == 1 && device.getSitEndHour() >= 0) {
                    timePicker.setCurrentHour(device.getSitEndHour());
                    timePicker.setCurrentMinute(device.getSitEndMin());
                } else {
                    timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
                }

                dialogFragment.setDialogViewsOnClickListener(view, R.id.btnCancel, R.id.btnOk);
            }

            @Override
            public void onViewClick(int viewId) {
                switch (viewId) {
                    case R.id.btnOk:
                        TimePicker timePicker = dialogFragment.getView().findViewById(R.id.timePicker);
                        int hour = timePicker.getCurrentHour();
                        int min = timePicker.getCurrentMinute();

                        Device device = DataManager.getInstance().getBindDevice();
                        // Start and end are stored exactly as chosen; nothing here compares them,
                        // so an end earlier than the start is kept.
                        if (timeType == 0) {
                            device.setSitStartHour(hour);
                            device.setSitStartMin(min);
                        } else {
                            device.setSitEndHour(hour);
                            device.setSitEndMin(min);
                        }
                        DataManager.getInstance().saveBindDevice(device);
                        resetViewBySwitch();
                        break;
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

}
