/*
 * Edits the alarm passed in the arguments, or a new one prefilled with the current time, every day
 * set and an empty label. The time picker writes straight into mHour and mMinute. Repeat days and
 * label are changed through two MyDialogFragment dialogs, which update their field only on OK and
 * then refresh the matching row. Tapping the right-hand title text checks that at least one day is
 * set, copies the fields into the alarm, hands it to DataManager.setObject and goes back.
 */
package com.solbetro.cherywatch.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.bean.AlarmClock;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.util.Calendar;

public class EditAlarmClockFragment extends BaseFragment {
	/**
	 * -1 only until onViewCreated, whose two branches both fill them from the alarm or from the
	 * clock.
	 */
	private int mHour = -1;
	private int mMinute = -1;
	/**
	 * mRepeate holds seven '0'/'1' characters, one for each checkbox from ivCheck0 to ivCheck6 in
	 * order.
	 */
	private String mRepeate, mLabel;
	private AlarmClock mAlarmClock;

	@Override
	public void updateUIText() {

	}

	@Override
	protected void onViewCreated(View view) {

		setText(R.id.tvTitle, R.string.nz);
		setTextColor(R.id.tvTitle, R.color.color_81_84_ad);
		TextView tvRight = view.findViewById(R.id.tvRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(getString(R.string.wc));
		tvRight.setTextColor(getResources().getColor(R.color.color_00_00_00));
		tvRight.setOnClickListener(this);

		mAlarmClock = (AlarmClock) getArguments().getSerializable("key_base_bean");
		if (mAlarmClock != null) {
			mHour = mAlarmClock.getHour();
			mMinute = mAlarmClock.getMinute();
			mRepeate = mAlarmClock.getRepeate();
			mLabel = mAlarmClock.getLabel();
		} else {
			mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			mMinute = Calendar.getInstance().get(Calendar.MINUTE);
			mRepeate = "1111111";
			mLabel = "";
		}

		TimePicker timePicker = view.findViewById(R.id.timePicker);
		// Blocking descendant focus keeps the picker's number fields from taking keyboard focus.
		timePicker.setDescendantFocusability(timePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mHour);
		timePicker.setCurrentMinute(mMinute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
			}
		});

		setViewsOnClickListener(R.id.llRepeat, R.id.llLabel);

		showRepeat();
		showLabel();
	}

	private void showRepeat() {
		setText(R.id.tvRepeat, Utils.getRepeate(getActivity(), mRepeate));
	}

	private void showLabel() {
		setText(R.id.tvLabel, mLabel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llRepeat:
				showSelectRepeatDialog();
				break;
			case R.id.llLabel:
				showEditLabelDialog();
				break;
			case R.id.tvRight:
				if (mAlarmClock == null) {
					mAlarmClock = new AlarmClock();
				}
				// An empty or all-zero repeat string brings up a toast, and nothing is saved.
				if (TextUtils.isEmpty(mRepeate) || mRepeate.equals("0000000")) {
					((BaseActivity) getContext()).showToast(R.string.alarm_set_time);
					return;
				}
				mAlarmClock.setHour(mHour);
				mAlarmClock.setMinute(mMinute);
				mAlarmClock.setRepeate(mRepeate);
				mAlarmClock.setLabel(mLabel);

				// The edited alarm is handed over through DataManager instead of being returned as
				// a fragment result.
				DataManager.getInstance().setObject(mAlarmClock);
				goBack();
				break;
		}
	}

	private void showSelectRepeatDialog() {
		final MyDialogFragment dialogFragment = new MyDialogFragment();
		dialogFragment.setLayout(R.layout.layout_select_repeat);
		dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {

			@Override
			public void initView(View view) {
				// Each checkbox keeps its own '0' or '1' as a tag, and taps flip only the tag and
				// icon, so Cancel leaves mRepeate unchanged.
				for (int index = 0; index < 7; index++) {
					ImageView ivCheck = view.findViewById(getResources().getIdentifier("ivCheck" + index, "id", getActivity().getPackageName()));
					// Needs mRepeate to have at least seven characters; a shorter value would
					// throw here.
					Character isSelect = mRepeate.charAt(index);
					ivCheck.setImageResource(isSelect == '1' ? R.drawable.alarm_fame_4 : R.drawable.alarm_fame_5);
					ivCheck.setTag(isSelect);
					ivCheck.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// setTag receives a char, which autoboxes to Character, so this cast
							// still holds on later taps.
							Character aChar = (Character)v.getTag();
							char isSelect;
							if (aChar == '1') {
								isSelect = '0';
							} else {
								isSelect ='1';
							}
							v.setTag(isSelect);
							((ImageView)v).setImageResource(isSelect == '1' ? R.drawable.alarm_fame_4 : R.drawable.alarm_fame_5);
						}
					});
				}

				dialogFragment.setDialogViewsOnClickListener(view, R.id.btnCancel, R.id.btnOk);
			}

			@Override
			public void onViewClick(int id) {
				if (id == R.id.btnOk) {
					// Rebuilt by appending each tag in index order; for example, with only days 0
					// and 6 checked it becomes "1000001".
					mRepeate = "";
					for (int index = 0; index < 7; index++) {

						ImageView ivCheck = dialogFragment.getView().findViewById(getResources().getIdentifier("ivCheck"+index, "id", getActivity().getPackageName()));
						mRepeate += ivCheck.getTag();
					}
					showRepeat();
				}
			}
		});
		dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
	}

	private void showEditLabelDialog() {
		final MyDialogFragment dialogFragment = new MyDialogFragment();
		dialogFragment.setLayout(R.layout.layout_edit_label);
		dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {

			@Override
			public void initView(View view) {
				EditText etLabel = view.findViewById(R.id.etLabel);
				etLabel.setText(mLabel);
				dialogFragment.setDialogViewsOnClickListener(view, R.id.btnCancel, R.id.btnOk);
			}

			@Override
			public void onViewClick(int id) {
				if (id == R.id.btnOk) {
					// Copied only on OK and not trimmed, so an empty label is accepted.
					mLabel = ((EditText) dialogFragment.getView().findViewById(R.id.etLabel)).getText().toString();
					showLabel();
				}
			}
		});
		dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_edit_alarm_clock;
	}
}
