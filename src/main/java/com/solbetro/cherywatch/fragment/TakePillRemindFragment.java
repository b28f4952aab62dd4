/*
 * Draws three reminder rows from the bound Device that DataManager stores, and writes the user's
 * edits back to it. Every change follows the same path: fetch the Device, change it, call
 * saveBindDevice, then let resetViewBySwitch redraw all rows from the saved Device. The name and
 * time dialogs choose a slot by type 0, 1 or 2. The switch flips the Device's pill switch between
 * 0 and 1 and then sends all three slots to the watch.
 */
package com.solbetro.cherywatch.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.util.Calendar;

/**
 * Edits up to three medicine reminders, each a name and a start time, kept on the bound Device and
 * sent to the watch when the switch is toggled or the send button is pressed.
 */
public class TakePillRemindFragment extends BaseFragment {

    /**
     * Name views that the edit dialog reads to prefill its text field; they are found in setView,
     * so they exist only after onViewCreated.
     */
    private TextView onPillName;
    private TextView twoPillName;
    private TextView threePillName;

    @Override
    protected void onViewCreated(View rootView) {
        setText(R.id.tvTitle, R.string.takepill);
        setView(rootView);
        setViewsOnClickListener(R.id.ivSwitch, R.id.one_pill, R.id.one_pill_start,  R.id.two_pill
                , R.id.two_pill_start, R.id.three_pill, R.id.three_pill_start, R.id.send);
        // Draws the stored values once on open; each later edit redraws through the same method.
        resetViewBySwitch();
    }


    private void setView(View rootView) {
        onPillName = rootView.findViewById(R.id.one_pill_name);
        twoPillName = rootView.findViewById(R.id.tv_two_pill);
        threePillName = rootView.findViewById(R.id.tv_three_pill);
    }

    /**
     * Reads a fresh Device each time, so the rows show what was last saved. A switch value of 1
     * picks remind_icon_11, and any other value picks remind_icon_10.
     */
    private void resetViewBySwitch() {
        Device device = DataManager.getInstance().getBindDevice();
        setImage(R.id.ivSwitch, 1 == device.getPillSwitch() ?
                R.drawable.remind_icon_11 : R.drawable.remind_icon_10);

        String one_pill = "";
        // An empty or null name shows as empty text.
        if (!TextUtils.isEmpty(device.getOnePillName())) {
            one_pill = device.getOnePillName();
        }
        setPillStatus(fv(R.id.one_pill), device.getPillSwitch(), one_pill);
        String one_pill_start = "";
        // Both parts must be zero or more for a time to show; a negative value in either means the
        // slot has no time yet, and the row stays empty.
        if (device.getOnePillHour() >= 0 && device.getOnePillMinute() >= 0) {
            one_pill_start = Utils.getNewText(device.getOnePillHour()) + ":" + Utils.getNewText(device.getOnePillMinute());
        }
        setPillStatus(fv(R.id.one_pill_start), device.getPillSwitch(), one_pill_start);

        String two_pill = "";
        if (!TextUtils.isEmpty(device.getTwoPillName())) {
            two_pill = device.getTwoPillName();
        }
        setPillStatus(fv(R.id.two_pill), device.getPillSwitch(), two_pill);
        String two_pill_start = "";
        if (device.getTwoPillHour() >= 0 && device.getTwoPillMinute() >= 0) {
            two_pill_start = Utils.getNewText(device.getTwoPillHour()) + ":" + Utils.getNewText(device.getTwoPillMinute());
        }
        setPillStatus(fv(R.id.two_pill_start), device.getPillSwitch(), two_pill_start);

        String three_pill = "";
        if (!TextUtils.isEmpty(device.getThreePillName())) {
            three_pill = device.getThreePillName();
        }
        setPillStatus(fv(R.id.three_pill), device.getPillSwitch(), three_pill);
        String three_pill_start = "";
        if (device.getThreePillHour() >= 0 && device.getThreePillMinute() >= 0) {
            three_pill_start = Utils.getNewText(device.getThreePillHour()) + ":" + Utils.getNewText(device.getThreePillMinute());
        }
        setPillStatus(fv(R.id.three_pill_start), device.getPillSwitch(), three_pill_start);
    }

    /**
     * Each row is a LinearLayout whose third child, index 2, holds the value text; a row with
     * fewer than three children makes getChildAt return null.
     */
    private void setPillStatus(LinearLayout linearLayout, int pillSwitch, String value) {
        TextView tvValue = (TextView) linearLayout.getChildAt(2);
        tvValue.setText(value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_take_pill_remind;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSwitch: {
                Device device = DataManager.getInstance().getBindDevice();
                // Flips 1 to 0 and any other value to 1, then saves and redraws before falling
                // through to the send block.
                device.setPillSwitch(device.getPillSwitch() == 1 ? 0 : 1);
                DataManager.getInstance().saveBindDevice(device);
                resetViewBySwitch();
            }
            // The toggle goes on to send, as the send button does.
            case R.id.send: {
                // The Device is fetched again so the values sent include the switch state saved
                // just above.
                Device device = DataManager.getInstance().getBindDevice();
               // Edits to a name or time are saved locally and reach the watch on the next toggle
               // or send.
               BluetoothManager.getInstance().takePill(device.getPillSwitch(),
                       device.getOnePillHour(), device.getOnePillMinute(), device.getOnePillName(),
                       device.getTwoPillHour(), device.getTwoPillMinute(), device.getTwoPillName(),
                       device.getThreePillHour(), device.getThreePillMinute(), device.getThreePillName());
            }
            break;
            // Row taps pick the slot, 0, 1 or 2 for the first, second or third reminder; name rows
            // open the text dialog, and start rows open the time dialog titled with R.string.kssj.
            case R.id.one_pill:
                showEditLabelDialog(0);
                break;
            case R.id.one_pill_start:
                showSelectTimeDialog(0, getString(R.string.kssj));
                break;
            case R.id.two_pill:
                showEditLabelDialog(1);
                break;
            case R.id.two_pill_start:
                showSelectTimeDialog(1, getString(R.string.kssj));
                break;
            case R.id.three_pill:
                showEditLabelDialog(2);
                break;
            case R.id.three_pill_start:
                showSelectTimeDialog(2, getString(R.string.kssj));
                break;
            default:
                break;
        }
    }

    /**
     * type selects the slot, 0 to 2. The Device is fetched when the dialog is built, and that same
     * object is changed and saved on OK; Cancel leaves it untouched.
     */
    private void showEditLabelDialog(final int type) {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        final Device device = DataManager.getInstance().getBindDevice();
        dialogFragment.setLayout(R.layout.layout_edit_pill_name);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View rootView) {
                EditText etLabel = rootView.findViewById(R.id.etLabel);
                if (type == 0) {
                    // The field is prefilled from the name views on screen, not from the Device.
                    etLabel.setText(onPillName.getText().toString());
                } else if (type == 1) {
                    etLabel.setText(twoPillName.getText().toString());
                }else if(type == 2){
                    etLabel.setText(threePillName.getText().toString());
                }
                dialogFragment.setDialogViewsOnClickListener(rootView, R.id.btnCancel, R.id.btnOk);
            }

            @Override
            public void onViewClick(int resId) {
                if (resId == R.id.btnOk) {
                    // The text is read from the dialog's own view when OK is pressed, so it holds
                    // what the user typed.
                    View dialogView = dialogFragment.getView();
                    EditText etLabel = dialogView.findViewById(R.id.etLabel);
                    String name = etLabel.getText().toString();
                    if (type == 0) {
                        device.setOnePillName(name);
                    } else if (type == 1) {
                        device.setTwoPillName(name);
                    } else if (type == 2) {
                        device.setThreePillName(name);
                    }
                    DataManager.getInstance().saveBindDevice(device);
                    // Redraws all rows so the new name shows at once.
                    resetViewBySwitch();
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    /**
     * Uses the same slot numbering as the name dialog; title is shown in the dialog's tvTitle.
     */
    private void showSelectTimeDialog(final int type, final String title) {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_select_time);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View rootView) {
                TextView tvTitle = rootView.findViewById(R.id.tvTitle);
                tvTitle.setText(title);
                Device device = DataManager.getInstance().getBindDevice();
                TimePicker timePicker = rootView.findViewById(R.id.timePicker);
                // The picker shows hours 0 to 23, the same form that getCurrentHour returns and
                // that is stored on the Device below.
                timePicker.setIs24HourView(true);
                // A slot with a stored time opens at that time; otherwise the picker starts at the
                // current clock time, for example 14:30 if opened then.
                if (type == 0 && device.getOnePillMinute() >= 0) {
                    timePicker.setCurrentHour(device.getOnePillHour());
                    timePicker.setCurrentMinute(device.getOnePillMinute());
                } else if (type == 1 && device.getTwoPillHour() >= 0) {
                    timePicker.setCurrentHour(device.getTwoPillHour());
                    timePicker.setCurrentMinute(device.getTwoPillMinute());
                } else if (type == 2 && device.getThreePillHour() >= 0) {
                    timePicker.setCurrentHour(device.getThreePillHour());
                    timePicker.setCurrentMinute(device.getThreePillMinute());
                } else {
                    timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
                }
                dialogFragment.setDialogViewsOnClickListener(rootView, R.id.btnCancel, R.id.btnOk);
            }

            @Override
            public void onViewClick(int resId) {
                if (resId == R.id.btnOk) {
                    View dialogView = dialogFragment.getView();
                    TimePicker timePicker = dialogView.findViewById(R.id.timePicker);
                    // The Device is fetched again when OK is pressed, so it reflects the latest
                    // saved state rather than the state when the dialog opened.
                    Device device = DataManager.getInstance().getBindDevice();
                    if (type == 0) {
                        device.setOnePillHour(timePicker.getCurrentHour());
                        device.setOnePillMinute(timePicker.getCurrentMinute());
                    } else if (type == 1) {
                        device.setTwoPillHour(timePicker.getCurrentHour());
                        device.setTwoPillMinute(timePicker.getCurrentMinute());
                    } else if (type == 2) {
                        device.setThreePillHour(timePicker.getCurrentHour());
                        device.setThreePillMinute(timePicker.getCurrentMinute());
                    }
                    DataManager.getInstance().saveBindDevice(device);
                    // Redraws all rows so the chosen time shows at once.
                    resetViewBySwitch();
                }
            }
        });
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }

    @Override
    public void updateUIText() {
    }
}
