/*
 * Shows alarm clocks in a list and pushes them to the watch over Bluetooth. getView binds each
 * AlarmClock to a recycled row and wires its switch icon. A tap flips the open flag on the list's
 * own object, redraws the icon, resends the whole list through setAlarmClock2 on a background
 * thread and saves the list in DataManager. The device type given at construction sets how alarms
 * map to device slots: types 0 and 2 pack open alarms into the lowest slots, and type 1 uses list
 * positions. setAlarmClock sends a single alarm by the same slot rule.
 */
package com.solbetro.cherywatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bean.AlarmClock;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

public class AlarmAdapter extends MyBaseAdapter<AlarmClock> {

    /**
     * Device type that picks the slot rule; a value other than 0, 1 or 2 makes setAlarmClock2 send
     * nothing.
     */
    private int mDeviceType;

    public AlarmAdapter(Context context,  int deviceType) {
        super(context);
        this.mDeviceType = deviceType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getView(R.layout.item_alarm);
            holder.tvTime = fv(convertView, R.id.tvTime);
            holder.tvRepeat = fv(convertView, R.id.tvRepeat);
            holder.tvLabel = fv(convertView, R.id.tvLabel);
            holder.ivAlarmSwitch = fv(convertView, R.id.ivAlarmSwitch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlarmClock alarmClock = getItem(position);
        holder.tvTime.setText(Utils.getNewText(alarmClock.getHour())+":"+Utils.getNewText(alarmClock.getMinute()));
        holder.tvRepeat.setText(Utils.getRepeate(mContext, alarmClock.getRepeate()));
        holder.ivAlarmSwitch.setImageResource(alarmClock.isOpen()?R.drawable.alarm_fame_3:R.drawable.alarm_fame_2);
        // The row's AlarmClock is stored on the switch view, so a click toggles the alarm that is
        // bound to the row now, not the one from an earlier bind of the recycled view.
        holder.ivAlarmSwitch.setTag(alarmClock);
        holder.ivAlarmSwitch.setTag(R.id.tag,position);
        holder.ivAlarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlarmClock alarmClock = (AlarmClock) v.getTag();
                // getItem returns the element held in mDataList, so this flips the stored alarm
                // itself, and the resend below sees the new state.
                alarmClock.setOpen(!alarmClock.isOpen());
                ((ImageView) v).setImageResource(alarmClock.isOpen()?R.drawable.alarm_fame_3:R.drawable.alarm_fame_2);

                // Every alarm is resent, because for types 0 and 2 opening or closing one alarm
                // shifts the slots of all later open alarms.
                setAlarmClock2();
                DataManager.getInstance().setAlarmClocks(getDatas());
            }
        });
        // A row with no label hides the label view.
        if (TextUtils.isEmpty(alarmClock.getLabel())){
            holder.tvLabel.setVisibility(View.GONE);
            holder.tvLabel.setText(Utils.getRepeate(mContext, alarmClock.getRepeate()));
        } else {
            holder.tvLabel.setVisibility(View.VISIBLE);
            holder.tvLabel.setText(alarmClock.getLabel());
        }
        return convertView;
    }


    /**
     * Sends one alarm to the device; its slot is the count of open alarms that come before it in
     * the list, or for type 1 its list position, as in setAlarmClock2.
     */
    public void setAlarmClock(AlarmClock  alarmClock){
        Log.e("fjh",mDataList.size()+"闹钟长度");
        // slot index counts only the open alarms before the matching one (every alarm for type 1)
        int index = 0;
        for (int i = 0 ; i<mDataList.size();i++){
            AlarmClock mAlarmClock = mDataList.get(i);
            // The alarm is matched by id, not by reference; if no id matches, nothing is sent. A
            // closed alarm is sent with repeat 0, and an open one with the value from
            // Utils.getRepeat.
            if (mAlarmClock.getId().equals(alarmClock.getId())){
                //第几条闹钟
                BluetoothManager.getInstance().setAlarm(index, alarmClock.isOpen()?(Utils.getRepeat(alarmClock.getRepeate())):0,
                        alarmClock.getHour(), alarmClock.getMinute(), 0, true);
                break;
            } else {
                if (mAlarmClock.isOpen() || mDeviceType == 1){
                    index++;
                }
            }
        }

    }
    public void setAlarmClock2(){
        // Writes run on a new thread with a 300 ms pause between them, so the UI thread does not
        // wait for the Bluetooth writes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception, including an interrupt during sleep, ends the loop silently, and
                // the slots written so far stay written.
                try {
                    if (mDeviceType == 0 || mDeviceType == 2 ){
                        // Open alarms take slots 0, 1, 2 and so on, in list order.
                        int index = 0 ;
                        for(AlarmClock alarmClock:mDataList){
                            //第几条闹钟
                            if (alarmClock.isOpen()){
                                BluetoothManager.getInstance().setAlarm(index, Utils.getRepeat(alarmClock.getRepeate()),
                                        alarmClock.getHour(), alarmClock.getMinute(), 0, alarmClock.isOpen());
                                Thread.sleep(300);
                                index++;
                            }

                        }
                        // The slots from the open count up to the list size are then written with
                        // repeat 0, taking hour, minute and open flag from the list entry at that
                        // same position. For example, [open A, closed B, open C] puts A in slot 0
                        // and C in slot 1, then writes slot 2 with repeat 0 and C's time.
                        for (int i = index;i<mDataList.size();i++){
                            Thread.sleep(300);
                            BluetoothManager.getInstance().setAlarm(index, 0,
                                    mDataList.get(i).getHour(), mDataList.get(i).getMinute(), 0, mDataList.get(i).isOpen());
                            index++;
                        }
                    } else if (mDeviceType == 1){
                        // Type 1 sends every alarm at its list position with its own open flag.
                        int index = 0 ;
                        for(AlarmClock alarmClock:mDataList){
                            Log.e("fjh","执行"+index);
                            //第几条闹钟
                            BluetoothManager.getInstance().setAlarm(index, Utils.getRepeat(alarmClock.getRepeate()),
                                    alarmClock.getHour(), alarmClock.getMinute(), 0, alarmClock.isOpen());
                            Thread.sleep(300);
                            index++;
                        }
                    }

                } catch (Exception e){

                }
            }
        }).start();
    }


    public class ViewHolder {
        TextView tvTime;
        TextView tvRepeat;
        ImageView ivAlarmSwitch;
        TextView tvLabel;
    }
}
