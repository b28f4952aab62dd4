/*
 * Shows the user's walking statistics for the past year, grouped by day, week or month, in a
 * horizontal chart and a panel of totals or daily averages. initData builds empty date buckets
 * that run from one year ago up to today and gives each granularity its own adapter. initWalkData
 * then fills those buckets from walk records cached in DataManager, using the bound device's live
 * values for today. getWalknumFromServer refreshes that cache and runs initWalkData again.
 * mSelectType (0 day, 1 week, 2 month) is shared state: it picks which adapter the tabs show and
 * how setWalkNum labels and averages the selected bucket.
 */
package com.solbetro.cherywatch.fragment;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.adapter.WalkStatisticsAdapter;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.WalknumBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.OnHttpErrorListener;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.interfaces.OnItemClickListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class WalkStatisticsFragment extends BaseFragment{

	/**
	 * Adapters are created lazily by their getters, and each one's item click shows that bucket
	 * through setWalkNum.
	 */
	private WalkStatisticsAdapter mDayAdapter;
	private WalkStatisticsAdapter mWeekAdapter;
	private WalkStatisticsAdapter mMonthAdapter;
	/**
	 * Buckets in date order, oldest first; the last entry is always the one containing today.
	 */
	private ArrayList<WalkStatics> mDayWalkStatics;
	private ArrayList<WalkStatics> mWeekWalkStatics;
	private ArrayList<WalkStatics> mMonthWalkStatics;

	/**
	 * 0 selects day, 1 week and 2 month; set by resetTimeLayout and read by setWalkNum and
	 * initWalkData.
	 */
	private int mSelectType;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_walk_statistics;
	}

	@Override
	protected void onViewCreated(View contentView) {

		setText(R.id.tvTitle, R.string.ydtj);
		setTextColor(R.id.tvTitle, R.color.color_ff_ff_ff);
		LinearLayout llTime = contentView.findViewById(R.id.llTime);
		int childCount = llTime.getChildCount();
		// Only even-index children act as tabs; the index is stored as the tag so resetTimeLayout
		// receives 0, 2 or a higher even index.
		for (int i = 0; i < childCount; i++) {
			if (i % 2 == 0) {
				View view = llTime.getChildAt(i);
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						resetTimeLayout((Integer) v.getTag());
					}
				});
			}
		}

		mSelectType = 0;    //默认选中天
		// Bucket lists and adapters must exist before resetTimeLayout, which indexes the last
		// bucket of the chosen list.
		initData();
		RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		resetTimeLayout(0);

		getWalknumFromServer();
	}

	/**
	 * Shows one bucket in the summary panel and rescales the chart axis labels; position is stored
	 * on the RecyclerView tag.
	 */
	public void setWalkNum(int position, WalkStatics item) {
		if (null == getView()) {
			return;
		}
		// Hyphens in the stored dates become slashes; week and month buckets show "start-end"
		// joined by a hyphen.
		setText(R.id.tvDate, mSelectType == 0 ? item.startWalkDate.replaceAll("-", "/") : (item.startWalkDate.replaceAll("-", "/") + "-" + item.endWalkDate.replaceAll("-", "/")));

		fv(R.id.recyclerView).setTag(position);

		int walkNum = 0;
		if (mSelectType == 0) {
			walkNum = getDayAdapter().getMaxWalkNum();
			setText(R.id.tvWalkText, R.string.bs);
			setText(R.id.tvHotText, R.string.xh);
			setText(R.id.tvDistanceText, R.string.lc);
			setText(R.id.tvTimeText, R.string.hdsc);
			// A zero walk count shows "--" in every field rather than zeros.
			if (item.walkNum > 0) {

				setText(R.id.tvWalkNum, String.valueOf(item.walkNum));
				setText(R.id.tvHot, Utils.getStrValue(item.hot));
				// A distance unit of 1 keeps kilometres; any other value goes through kmToYL.
				setText(R.id.tvDistance, Utils.getStrValue2(DataManager.getInstance().getMyUserInfo().getDistanceUnit() == 1 ?
						item.distance : Utils.kmToYL(item.distance)));
				setText(R.id.tvTime, String.valueOf(item.activeTime));
			} else {
				setText(R.id.tvWalkNum, "--");
				setText(R.id.tvHot, "--");
				setText(R.id.tvDistance, "--");
				setText(R.id.tvTime, "--");
			}
		} else {
			setText(R.id.tvWalkText, R.string.pjbs);
			setText(R.id.tvHotText, R.string.pjxh);
			setText(R.id.tvDistanceText, R.string.pjlc);
			setText(R.id.tvTimeText, R.string.pjhdsc);
			WalkStatisticsAdapter adapter;
			if (mSelectType == 1) {
				adapter = getWeekAdapter();
			} else {
				adapter = getMonthAdapter();
			}
			walkNum = adapter.getMaxWalkNum();
			if (item.walkNum > 0) {

				// Week and month values are averages over dayCount, which counts only days with
				// steps, so walkNum > 0 guarantees a non-zero divisor; integer division truncates,
				// e.g. 10001 steps over 2 days shows 5000.
				setText(R.id.tvWalkNum, String.valueOf(item.walkNum / item.dayCount));
				setText(R.id.tvHot, Utils.getStrValue(item.hot / item.dayCount));
				// A distance unit of 1 keeps kilometres; any other value is converted with kmToYL,
				// as in the day branch above.
				if (DataManager.getInstance().getMyUserInfo().getDistanceUnit() == 1) {
					setText(R.id.tvDistance, Utils.getStrValue2(item.distance / item.dayCount));
				} else {
					setText(R.id.tvDistance, Utils.getStrValue2(Utils.kmToYL(item.distance / item.dayCount)));
				}
				setText(R.id.tvTime, String.valueOf(item.activeTime / item.dayCount));
			} else {
				setText(R.id.tvWalkNum, "--");
				setText(R.id.tvHot, "--");
				setText(R.id.tvDistance, "--");
				setText(R.id.tvTime, "--");
			}
		}
		// With no data the axis falls back to 5000, giving labels 5000, 3750, 2500 and 1250.
		if (walkNum == 0) {
			walkNum = 5000;
		}
		setText(R.id.tv1, String.valueOf(walkNum));
		setText(R.id.tv2, String.valueOf(walkNum * 3 / 4));
		setText(R.id.tv3, String.valueOf(walkNum / 2));
		setText(R.id.tv4, String.valueOf(walkNum / 4));
	}

	/**
	 * Rebuilds all three bucket lists for the span ending today, hands them to the adapters and
	 * then fills them with walk data.
	 */
	private void initData() {
		mDayWalkStatics = new ArrayList<>();
		mWeekWalkStatics = new ArrayList<>();
		mMonthWalkStatics = new ArrayList<>();

		Calendar instance = Calendar.getInstance();
		int year = instance.get(Calendar.YEAR);
		int monthOfYear = instance.get(Calendar.MONTH);
		int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
		String todayDate = year + "-" + Utils.getNewText(monthOfYear + 1) + "-" + Utils.getNewText(dayOfMonth);

		// Moved back one year; the loop adds a day before its first use, so the first bucket is
		// one year ago plus one day.
		instance.add(Calendar.YEAR, -1);

		String preDedayStr = null;
		int dayCount = 0;
		while (true) {
			dayCount++;
			instance.add(Calendar.DAY_OF_MONTH, 1);
			int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK);
			dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
			year = instance.get(Calendar.YEAR);
			monthOfYear = instance.get(Calendar.MONTH);

			String date = year + "-" + Utils.getNewText(monthOfYear + 1) + "-" + Utils.getNewText(dayOfMonth);

			WalkStatics item = new WalkStatics();
			item.startWalkDate = date;
			item.endWalkDate = date;
			mDayWalkStatics.add(item);

			// A week bucket opens on the first day and on each Sunday, and closes on the Saturday
			// that follows.
			if (dayCount == 1 || dayOfWeek == Calendar.SUNDAY) {
				item = new WalkStatics();
				item.startWalkDate = date;
				mWeekWalkStatics.add(item);
			}
			if (dayOfWeek == Calendar.SATURDAY) {
				mWeekWalkStatics.get(mWeekWalkStatics.size() - 1).endWalkDate = date;
			}

			// A month bucket opens on the first day and on each 1st; the previous month is closed
			// with the day before, which preDedayStr holds.
			if (dayCount == 1 || dayOfMonth == 1) {
				if (!TextUtils.isEmpty(preDedayStr) && !mMonthWalkStatics.isEmpty()) {
					mMonthWalkStatics.get(mMonthWalkStatics.size() - 1).endWalkDate = preDedayStr;
				}
				item = new WalkStatics();
				item.startWalkDate = date;
				mMonthWalkStatics.add(item);
			}

			// The loop stops only when the formatted date equals today's string, so both strings
			// must be built the same way; today then closes the still-open week and month.
			if (date.equals(todayDate)) {
				if (!TextUtils.isEmpty(date) && !mWeekWalkStatics.isEmpty()) {
					mWeekWalkStatics.get(mWeekWalkStatics.size() - 1).endWalkDate = date;
				}
				if (!TextUtils.isEmpty(date) && !mMonthWalkStatics.isEmpty()) {
					mMonthWalkStatics.get(mMonthWalkStatics.size() - 1).endWalkDate = date;
				}
				break;
			}
			preDedayStr = date;
		}


		// The second argument tells each adapter its granularity and matches the mSelectType
		// values.
		getDayAdapter().setDataList(getDayWalkStatics(), 0);
		getWeekAdapter().setDataList(getWeekWalkStatics(), 1);
		getMonthAdapter().setDataList(getMonthWalkStatics(), 2);

		initWalkData();    //初始化运动数据
	}

	/**
	 * Any of these lazy getters rebuilds all three lists through initData, not only its own.
	 */
	private ArrayList<WalkStatics> getDayWalkStatics() {
		if (mDayWalkStatics == null) {
			initData();
		}
		return mDayWalkStatics;
	}

	private ArrayList<WalkStatics> getWeekWalkStatics() {
		if (mWeekWalkStatics == null) {
			initData();
		}
		return mWeekWalkStatics;
	}

	private ArrayList<WalkStatics> getMonthWalkStatics() {
		if (mMonthWalkStatics == null) {
			initData();
		}
		return mMonthWalkStatics;
	}

	private WalkStatisticsAdapter getDayAdapter() {
		if (mDayAdapter == null) {
			mDayAdapter = new WalkStatisticsAdapter(getActivity());
			mDayAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					setWalkNum(position, mDayAdapter.getItem(position));
				}
			});
		}
		return mDayAdapter;
	}

	private WalkStatisticsAdapter getWeekAdapter() {
		if (mWeekAdapter == null) {
			mWeekAdapter = new WalkStatisticsAdapter(getActivity());
			mWeekAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					setWalkNum(position, mWeekAdapter.getItem(position));
				}
			});
		}
		return mWeekAdapter;
	}

	private WalkStatisticsAdapter getMonthAdapter() {
		if (mMonthAdapter == null) {
			mMonthAdapter = new WalkStatisticsAdapter(getActivity());
			mMonthAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					setWalkNum(position, mMonthAdapter.getItem(position));
				}
			});
		}
		return mMonthAdapter;
	}

	/**
	 * Maps tab index 0 to day, 2 to week and any other index to month, scrolls to the newest
	 * bucket and shows it; the tabs are then restyled.
	 */
	private void resetTimeLayout(int position) {
		LinearLayout llTime = fv(R.id.llTime);
		int childCount = llTime.getChildCount();
		RecyclerView recyclerView = fv(R.id.recyclerView);
		if (position == 0) {
			mSelectType = 0;
			recyclerView.setAdapter(getDayAdapter());
			recyclerView.scrollToPosition(getDayAdapter().getItemCount() - 1);
			setWalkNum(getDayWalkStatics().size() - 1, getDayWalkStatics().get(getDayWalkStatics().size() - 1));
			recyclerView.setTag(getDayWalkStatics().size() - 1);
			getDayAdapter().notifyDataSetChanged();
		} else if (position == 2) {
			mSelectType = 1;
			recyclerView.setAdapter(getWeekAdapter());
			recyclerView.scrollToPosition(getWeekAdapter().getItemCount() - 1);
			setWalkNum(getWeekWalkStatics().size() - 1, getWeekWalkStatics().get(getWeekWalkStatics().size() - 1));
			recyclerView.setTag(getWeekWalkStatics().size() - 1);
			getWeekAdapter().notifyDataSetChanged();
		} else {
			mSelectType = 2;
			recyclerView.setAdapter(getMonthAdapter());
			recyclerView.scrollToPosition(getMonthAdapter().getItemCount() - 1);
			setWalkNum(getMonthWalkStatics().size() - 1, getMonthWalkStatics().get(getMonthWalkStatics().size() - 1));
			recyclerView.setTag(getMonthWalkStatics().size() - 1);
			getMonthAdapter().notifyDataSetChanged();
		}
		int color, id;
		for (int i = 0; i < childCount; i++) {
			if (i % 2 == 0) {
				// Assumes every even-index child is a TextView.
				TextView view = (TextView) llTime.getChildAt(i);
				if (i == position) {
					color = getResources().getColor(R.color.color_2c_2e_59);
					view.setTextColor(color);
					// Index 0 and index 6 get the left and right rounded backgrounds; a selected
					// tab between them gets a plain white background.
					if (i == 0) {
						id = R.drawable.bg_left_round_time;
						view.setBackgroundResource(id);
					} else if (i == 6) {
						id = R.drawable.bg_right_round_time;
						view.setBackgroundResource(id);
					} else {
						color = Color.WHITE;
						view.setBackgroundColor(color);
					}
				} else {
					color = Color.WHITE;
					view.setTextColor(color);
					color = Color.TRANSPARENT;
					view.setBackgroundColor(color);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void updateUIText() {
		setText(R.id.tvDistanceUnit, Utils.getDistanceUnit1(DataManager.getInstance().getMyUserInfo().getDistanceUnit(), getActivity()));
	}

	public static class WalkStatics {
		public int walkNum;
		public int activeTime;
		public double distance;
		public double hot;

		public String startWalkDate;
		public String endWalkDate;

		public int dayCount;
	}

	/**
	 * Errors are ignored, so on failure the screen keeps whatever the cached data produced.
	 */
	private void getWalknumFromServer() {

		String aToken = DataManager.getInstance().getMyUserInfo().getAccess_token();
		ProgressSubscriber<ArrayList<WalknumBean>> subscriber = new ProgressSubscriber<>(new SubscriberOnNextListener<ArrayList<WalknumBean>>() {
			@Override
			public void onNext(ArrayList<WalknumBean> walknumBeen, String errormsg) {
				// The response is cached first, so initWalkData reads it from DataManager rather
				// than from this callback.
				DataManager.getInstance().saveWalkStatics(walknumBeen);
				initWalkData();
			}
		}, getActivity(), false, new OnHttpErrorListener() {
			@Override
			public void onConnectError(Throwable e) {
			}

			@Override
			public void onServerError(int code, String message) {
			}
		});
		HttpMethods.getInstance().get_walk_data(aToken, subscriber);
	}

	/**
	 * Returns early without a view because setWalkNum writes into it; otherwise it merges today's
	 * device reading into the records and sums them into the buckets.
	 */
	private void initWalkData() {
		if (null == getView()) {
			return;
		}

		ArrayList<WalknumBean> walkNumBeans = DataManager.getInstance().getWalkStatics();
		if (walkNumBeans == null) {
			walkNumBeans = new ArrayList<>();
		}

		Device device = DataManager.getInstance().getBindDevice();
		if (device != null) {
			DataManager.getInstance().getMyUserInfo();
			Calendar instance = Calendar.getInstance();
			int year = instance.get(Calendar.YEAR);
			int monthOfYear = instance.get(Calendar.MONTH);
			int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
			String todayDate = year + "-" + Utils.getNewText(monthOfYear + 1) + "-" + Utils.getNewText(dayOfMonth);

			// The device's values count only when its last walk date starts with today's date
			// string: they replace the newest record if that record is already today's, otherwise
			// they are added as a new record.
			if (walkNumBeans.isEmpty()) {
				if (!TextUtils.isEmpty(device.getLastWalkDate()) && device.getLastWalkDate().startsWith(todayDate)) {
					WalknumBean walknumBean = new WalknumBean();
					walknumBean.setWalkNum(device.getWalkNum());
					walknumBean.setDate(todayDate);
					walknumBean.setActiveTime(device.getSportTime());
					walknumBean.setCalorie(device.getEnergy());
					walknumBean.setDistance(device.getDistance());
					walkNumBeans.add(walknumBean);
				}
			} else {
				WalknumBean walknumBean = walkNumBeans.get(walkNumBeans.size() - 1);
				if (walknumBean.getDate().startsWith(todayDate)) {
					if (!TextUtils.isEmpty(device.getLastWalkDate()) && device.getLastWalkDate().startsWith(todayDate)) {
						walknumBean.setWalkNum(device.getWalkNum());
						walknumBean.setDate(todayDate);
						walknumBean.setActiveTime(device.getSportTime());
						walknumBean.setCalorie(device.getEnergy());
						walknumBean.setDistance(device.getDistance());
					}
				} else {
					if (!TextUtils.isEmpty(device.getLastWalkDate()) && device.getLastWalkDate().startsWith(todayDate)) {
						WalknumBean newWalknumBean = new WalknumBean();
						newWalknumBean.setWalkNum(device.getWalkNum());
						newWalknumBean.setDate(todayDate);
						newWalknumBean.setActiveTime(device.getSportTime());
						newWalknumBean.setCalorie(device.getEnergy());
						newWalknumBean.setDistance(device.getDistance());
						walkNumBeans.add(newWalknumBean);
					}
				}
			}
		}
		if (walkNumBeans.isEmpty()) {
			if (mSelectType == 0) {
				setWalkNum(getDayWalkStatics().size() - 1, getDayWalkStatics().get(getDayWalkStatics().size() - 1));
			} else if (mSelectType == 1) {
				setWalkNum(getWeekWalkStatics().size() - 1, getWeekWalkStatics().get(getWeekWalkStatics().size() - 1));
			} else {
				setWalkNum(getMonthWalkStatics().size() - 1, getMonthWalkStatics().get(getMonthWalkStatics().size() - 1));
			}
			return;
		}
		// Week and month totals accumulate with +=, so they are cleared before each pass; day
		// entries are assigned directly.
		for (WalkStatics item : mWeekWalkStatics) {
			item.walkNum = 0;
			item.activeTime = 0;
			item.distance = 0;
			item.hot = 0;
			item.dayCount = 0;
		}
		for (WalkStatics item : mMonthWalkStatics) {
			item.walkNum = 0;
			item.activeTime = 0;
			item.distance = 0;
			item.hot = 0;
			item.dayCount = 0;
		}
		for (WalknumBean walknumBean : walkNumBeans) {
			String walkDateStr = walknumBean.getDate();
			for (WalkStatics walkStatics : mDayWalkStatics) {
				// Day buckets need an exact date match, and the first match ends the search.
				if (!walkDateStr.equals(walkStatics.startWalkDate)) {
					continue;
				}
				walkStatics.walkNum = walknumBean.getWalkNum();
				walkStatics.activeTime = walknumBean.getActiveTime();
				walkStatics.distance = walknumBean.getDistance();
				walkStatics.hot = walknumBean.getCalorie();
				walkStatics.dayCount = 1;
				break;
			}
			for (WalkStatics weekStatics : mWeekWalkStatics) {
				// Date strings are compared with compareTo against the inclusive bucket range;
				// only days with steps are added, so dayCount stays the number of active days,
				// e.g. a 8000-step day adds 8000 and 1 to its week.
				if (walkDateStr.compareTo(weekStatics.startWalkDate) >= 0 && walkDateStr.compareTo(weekStatics.endWalkDate) <= 0 && walknumBean.getWalkNum() > 0) {
					weekStatics.walkNum += walknumBean.getWalkNum();
					weekStatics.activeTime += walknumBean.getActiveTime();
					weekStatics.distance += walknumBean.getDistance();
					weekStatics.hot += walknumBean.getCalorie();
					weekStatics.dayCount += 1;
					break;
				}
			}
			for (WalkStatics monthStatics : mMonthWalkStatics) {
				if (walkDateStr.compareTo(monthStatics.startWalkDate) >= 0 && walkDateStr.compareTo(monthStatics.endWalkDate) <= 0 && walknumBean.getWalkNum() > 0) {
					monthStatics.walkNum += walknumBean.getWalkNum();
					monthStatics.activeTime += walknumBean.getActiveTime();
					monthStatics.distance += walknumBean.getDistance();
					monthStatics.hot += walknumBean.getCalorie();
					monthStatics.dayCount += 1;
					break;
				}
			}
		}
		// Maximums are recomputed after the sums change, since setWalkNum uses them for the axis
		// labels.
		getDayAdapter().resetMaxWalknum();
		getWeekAdapter().resetMaxWalknum();
		getMonthAdapter().resetMaxWalknum();

		if (mSelectType == 0) {
			setWalkNum(getDayWalkStatics().size() - 1, getDayWalkStatics().get(getDayWalkStatics().size() - 1));
		} else if (mSelectType == 1) {
			setWalkNum(getWeekWalkStatics().size() - 1, getWeekWalkStatics().get(getWeekWalkStatics().size() - 1));
		} else {
			setWalkNum(getMonthWalkStatics().size() - 1, getMonthWalkStatics().get(getMonthWalkStatics().size() - 1));
		}
	}
}
