/*
 * Shows the bound device's alarm clocks and pads or trims the stored list to the number of slots
 * its device type allows. Tapping an alarm, or tvRight, opens EditAlarmClockFragment. The editor
 * hands its result back through DataManager's shared object, which onResume copies into the alarm
 * with the same id and then clears.
 */
package com.solbetro.cherywatch.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.adapter.AlarmAdapter;
import com.solbetro.cherywatch.bean.AlarmClock;
import com.solbetro.cherywatch.manager.DataManager;

import java.util.ArrayList;

public class AlarmFragment extends BaseFragment {
    private AlarmAdapter mAdapter;
    private int mDeviceType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                gotoPager(EditAlarmClockFragment.class, null);
                break;
        }
    }

    @Override
    public void updateUIText() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alarm;
    }

    @Override
    protected void onViewCreated(View view) {
        // The bound device's type decides both the slot count and how the adapter is built.
        mDeviceType = DataManager.getInstance().getBindDevice().getDevice_type();
        setText(R.id.tvTitle, R.string.nz);
        setTextColor(R.id.tvTitle, R.color.color_81_84_ad);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(getAdapter());
        ArrayList<AlarmClock> alarmClocks = DataManager.getInstance().getAlarmClocks();
        if (alarmClocks == null) {
            alarmClocks = new ArrayList<>();
        }
        // Types 0 and 2 get 5 slots; every other type gets 3.
        int count = 5;
        if (mDeviceType == 0 || mDeviceType == 2) {
            count = 5;
        } else {
            count = 3;
        }
        // Too few stored alarms means the whole list is replaced with count defaults at hour 8 and
        // repeat "1111111". For example, 2 saved alarms on a 5-slot device become 5 defaults and
        // the 2 are lost. The result is saved back.
        if (alarmClocks.size() < count) {
            alarmClocks.clear();
            for (int i = 0; i < count; i++) {
                AlarmClock alarmClock = new AlarmClock();
                alarmClock.setHour(8);
                alarmClock.setRepeate("1111111");
                alarmClocks.add(alarmClock);
            }
            DataManager.getInstance().setAlarmClocks(alarmClocks);
        }
        // Extra alarms are removed from the end; for example, 5 stored alarms on a 3-slot type
        // keep only the first 3.
        if (alarmClocks.size() > count) {
            while (alarmClocks.size() > count) {
                alarmClocks.remove(alarmClocks.size() - 1);
            }
            DataManager.getInstance().setAlarmClocks(alarmClocks);
        }
        getAdapter().setDataList(alarmClocks);
        getAdapter().setAlarmClock2();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no header here, so the list position is used directly as the adapter
                // index.
                AlarmClock alarmClock = getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_base_bean", alarmClock);
                gotoPager(EditAlarmClockFragment.class, bundle);
            }
        });
    }

    public AlarmAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new AlarmAdapter(getActivity(), mDeviceType);

        }
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an AlarmClock left by the editor is applied; any other object is ignored.
        Object object = DataManager.getInstance().getObject();
        if (object instanceof AlarmClock) {
            ArrayList<AlarmClock> alarmClocks = DataManager.getInstance().getAlarmClocks();
            if (alarmClocks == null) {
                alarmClocks = new ArrayList<>();
            }
            AlarmClock alarmClock = (AlarmClock) object;
            // The matching entry is found by id, and only its hour, minute, repeat and label are
            // copied. If no id matches, the list is left unchanged.
            for (AlarmClock alarmClock1 : alarmClocks) {
                if (!alarmClock1.getId().equals(alarmClock.getId())) {
                    continue;
                }
                alarmClock1.setHour(alarmClock.getHour());
                alarmClock1.setMinute(alarmClock.getMinute());
                alarmClock1.setRepeate(alarmClock.getRepeate());
                alarmClock1.setLabel(alarmClock.getLabel());
                break;
            }
            // The adapter is handed the edited alarm only when it is switched on.
            if (alarmClock.isOpen()) {
                getAdapter().setAlarmClock(alarmClock);
            }
            DataManager.getInstance().setAlarmClocks(alarmClocks);
            getAdapter().setDataList(alarmClocks);
        }
        // Cleared every time, so an edit is applied only once and a stale object does not carry
        // over to a later resume.
        DataManager.getInstance().setObject(null);
    }
}
