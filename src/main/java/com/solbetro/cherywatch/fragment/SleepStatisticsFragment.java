/*
 * Builds a year of empty sleep buckets per day, per week and per calendar month, ending today,
 * then fills them from sleep records cached in DataManager and shows one bucket in a details
 * panel. onViewCreated wires the period tabs, builds the buckets through initData, selects the day
 * tab and then requests fresh records; a successful response is saved to DataManager and
 * initSleepData re-aggregates. mSelectType is the shared state (0 day, 1 week, 2 month) that
 * resetTimeLayout sets and setSleepStatics reads to pick labels and averaging. Week and month
 * buckets hold sums plus a dayCount, and averages are only computed when they are displayed.
 */
package com.solbetro.cherywatch.fragment;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.adapter.SleepStatisticsAdapter;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.SleepDataBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.OnHttpErrorListener;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.interfaces.OnItemClickListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class SleepStatisticsFragment extends BaseFragment{
    /**
     * Each list runs from oldest to newest, so its last element is always the bucket containing
     * today.
     */
    private ArrayList<SleepStatics> mDayStatics, mWeekStatics, mMonthStatics;
    /**
     * Created lazily by their getters and bound to their lists in initData with type codes 0, 1
     * and 2.
     */
    private SleepStatisticsAdapter mDayAdapter, mWeekAdapter, mMonthAdapter;
    /**
     * 0 means day, 1 means week and 2 means month; it is set by resetTimeLayout and controls how
     * setSleepStatics labels and averages a bucket.
     */
    private int mSelectType;

    @Override
    protected void onViewCreated(View view) {
        setText(R.id.tvTitle, R.string.smtj);
        setTextColor(R.id.tvTitle, R.color.color_ff_ff_ff);
        LinearLayout llTimes = view.findViewById(R.id.llTime);
        int childCount = llTimes.getChildCount();
        // Only even-indexed children of llTime act as tabs and odd ones are skipped; the tag
        // stores the child index, which resetTimeLayout maps as 0 to day, 2 to week and any other
        // index to month.
        for (int index = 0; index < childCount; ++index){
            if (index % 2 == 0){
                View v = llTimes.getChildAt(index);
                v.setTag(index);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetTimeLayout((int)v.getTag());
                    }
                });
            }
        }
        // initData must run before resetTimeLayout, because resetTimeLayout reads the last element
        // of each bucket list.
        mSelectType = 0;
        initData();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts on the day tab, showing today's bucket from whatever data is already cached.
        resetTimeLayout(0);
        // Cached data is shown first and is replaced only when the request succeeds.
        getSleepDataFromServer();
    }

    /**
     * Fills the panel from one bucket and records its position as the recycler view's tag. It does
     * nothing once the view is gone, which matters because the network callback can arrive late. A
     * day bucket shows its startDate with slashes instead of dashes, while a week or month shows
     * "start-end" in the same form.
     */
    public void setSleepStatics(int position, SleepStatics statics){
        if (getView() == null) return;
        setText(R.id.tvDate,
                mSelectType == 0 ?statics.startDate.replaceAll("-", "/")
                        : statics.startDate.replaceAll("-", "/") + "-" + statics.endDate.replaceAll("-", "/"));
        fv(R.id.recyclerView).setTag(position);
        int maxSleepTime = 0;
        if (mSelectType == 0){
            maxSleepTime = getDayAdapter().getMaxSleepTime();
            setText(R.id.tvSSTimeText, R.string.qtss);
            setText(R.id.tvQSTimeText, R.string.qtqs);
            setText(R.id.tvQXTimeText, R.string.qxsc);
            setText(R.id.tvRSTimeText, R.string.zwrs);
            setText(R.id.tvXLTimeText, R.string.jtxl);
            setText(R.id.tvPJSMHeartText, R.string.pjsmxl);
            // A positive totalSleep marks a bucket that has data; otherwise every figure shows
            // "--". Minutes are split into hours and minutes, so 95 gives 1 and 35.
            if (statics.totalSleep > 0){
                setText(R.id.tvPjSleepHour, String.valueOf(statics.totalSleep / 60));
                setText(R.id.tvPjSleepMinute, String.valueOf(statics.totalSleep % 60));

                setText(R.id.tvSSHour, String.valueOf(statics.deepSleep / 60));
                setText(R.id.tvSSMinute, String.valueOf(statics.deepSleep % 60));

                setText(R.id.tvQSHour, String.valueOf(statics.shallowSleep / 60));
                setText(R.id.tvQSMinute, String.valueOf(statics.shallowSleep % 60));

                // The remainder after deep and shallow sleep, clamped so inconsistent records
                // cannot show a negative value.
                int qxTime = statics.totalSleep - statics.deepSleep - statics.shallowSleep;
                qxTime = qxTime < 0 ? 0 : qxTime;
                setText(R.id.tvQXHour, String.valueOf(qxTime / 60));
                setText(R.id.tvQXMinute, String.valueOf(qxTime % 60));
                setText(R.id.tvRSTime, Utils.transformMinuteToTime(statics.beginSleep));

                Log.e("fjh","入睡时间"+statics.beginSleep);
                // The wake-up time is derived as the start minute plus the total minutes and then
                // formatted by Utils.transformMinuteToTime.
                setText(R.id.tvXLTime, Utils.transformMinuteToTime(statics.beginSleep + statics.totalSleep));
                Log.e("fjh","醒来时间"+(statics.beginSleep+statics.totalSleep));

                // The heart-rate row and the llQX row are mutually exclusive: the heart row
                // appears only when the bucket has a positive heart rate.
                if (statics.avg_heart_rate > 0) {
                    setViewVisible(R.id.pjheartLine,R.id.llPjHeart);
                    setViewGone(R.id.qxLine,R.id.llQX);
                    setText(R.id.tvPJSMHeart, String.valueOf(statics.avg_heart_rate));
                } else {
                    setViewGone(R.id.pjheartLine,R.id.llPjHeart);
                    setViewVisible(R.id.qxLine,R.id.llQX);
                }
            } else {

                setText(R.id.tvPjSleepHour, "--");
                setText(R.id.tvPjSleepMinute, "--");

                setText(R.id.tvSSHour, "--");
                setText(R.id.tvSSMinute, "--");

                setText(R.id.tvQSHour, "--");
                setText(R.id.tvQSMinute, "--");
                setText(R.id.tvQXMinute, "--");
                setText(R.id.tvQXHour, "--");

                setText(R.id.tvRSTime,"--");

                setText(R.id.tvXLTime, "--");

                setText(R.id.tvPJSMHeart, "--");
                // With no data, the bound device decides which row to show: no device, type 0 or
                // type 2 shows the heart row, and any other type shows the llQX row.
                Device bindDevice = DataManager.getInstance().getBindDevice();
                if(bindDevice==null||
                        bindDevice.getDevice_type()==0||
                        bindDevice.getDevice_type()==2){
                    setViewVisible(R.id.pjheartLine,R.id.llPjHeart);
                    setViewGone(R.id.qxLine,R.id.llQX);
                }else{
                    setViewVisible(R.id.qxLine,R.id.llQX);
                    setViewGone(R.id.pjheartLine,R.id.llPjHeart);

                }
            }
        }else{
            // Week and month share this branch, which switches the labels to average wording and
            // divides every figure by dayCount.
            SleepStatisticsAdapter adapter = mSelectType == 1 ? getWeekAdapter() : getMonthAdapter();
            maxSleepTime = adapter.getMaxSleepTime();
            setText(R.id.tvSSTimeText, R.string.pjss);
            setText(R.id.tvQSTimeText, R.string.pjqs);
            setText(R.id.tvQXTimeText, R.string.pjqxsc);
            setText(R.id.tvRSTimeText, R.string.pjrssj);
            setText(R.id.tvXLTimeText, R.string.pjxlsj);
            setText(R.id.tvPJSMHeartText, R.string.pjsmxl);
            if (statics.totalSleep > 0){
                // Average per recorded day, rounded half up. For example, 1000 minutes over
                // dayCount 3 gives 333.33 + 0.5, which truncates to 333, shown as 5 h 33 min.
                // dayCount is at least 1 here, because initSleepData increments it for every
                // record it adds to a bucket.
                int totalTime = (int)(statics.totalSleep * 1.0 / statics.dayCount + 0.5);
                setText(R.id.tvPjSleepHour, String.valueOf(totalTime / 60));
                setText(R.id.tvPjSleepMinute, String.valueOf(totalTime % 60));

                totalTime = (int)(statics.deepSleep * 1.0 / statics.dayCount + 0.5);
                setText(R.id.tvSSHour, String.valueOf(totalTime / 60));
                setText(R.id.tvSSMinute, String.valueOf(totalTime % 60));

                totalTime = (int)(statics.shallowSleep * 1.0 / statics.dayCount + 0.5);
                setText(R.id.tvQSHour, String.valueOf(totalTime / 60));
                setText(R.id.tvQSMinute, String.valueOf(totalTime % 60));

                // The remainder is taken from the summed values and clamped first, and is averaged
                // afterwards.
                totalTime = statics.totalSleep - statics.deepSleep - statics.shallowSleep;
                totalTime = (int)((totalTime < 0 ? 0 : totalTime) * 1.0 / statics.dayCount + 0.5);
                setText(R.id.tvQXHour, String.valueOf(totalTime / 60));
                setText(R.id.tvQXMinute, String.valueOf(totalTime % 60));

                // beginSleep holds a sum of start minutes, so dividing by dayCount gives the mean
                // start minute.
                int sleepTime = (int) (statics.beginSleep * 1.0 / statics.dayCount + 0.5);

                setText(R.id.tvRSTime, Utils.transformMinuteToTime(sleepTime));

                // The mean wake time is (sum of start minutes + sum of total minutes) / dayCount,
                // rounded half up.
                int wakeUpTime = (int)((statics.beginSleep + statics.totalSleep) * 1.0 / statics.dayCount + 0.5);
                setText(R.id.tvXLTime, Utils.transformMinuteToTime(wakeUpTime));

                // The heart rate uses integer division and truncates, so 190 over 3 days shows 63.
                setText(R.id.tvPJSMHeart, String.valueOf(statics.avg_heart_rate/statics.dayCount));

                if (statics.avg_heart_rate > 0){
                    setViewVisible(R.id.pjheartLine,R.id.llPjHeart);
                    setViewGone(R.id.qxLine,R.id.llQX);
                    setText(R.id.tvPJSMHeart, String.valueOf(statics.avg_heart_rate/statics.dayCount));
                } else {
                    setViewGone(R.id.pjheartLine,R.id.llPjHeart);
                    setViewVisible(R.id.qxLine,R.id.llQX);
                }
            } else {
                setText(R.id.tvPjSleepHour, "--");
                setText(R.id.tvPjSleepMinute, "--");

                setText(R.id.tvSSHour, "--");
                setText(R.id.tvSSMinute, "--");

                setText(R.id.tvQSHour, "--");
                setText(R.id.tvQSMinute, "--");

                setText(R.id.tvQXHour, "--");
                setText(R.id.tvQXMinute, "--");

                setText(R.id.tvRSTime, "--");

                setText(R.id.tvXLTime, "--");

                setText(R.id.tvPJSMHeart, "--");
                Device bindDevice = DataManager.getInstance().getBindDevice();
                if(bindDevice==null||
                        bindDevice.getDevice_type()==0||
                        bindDevice.getDevice_type()==2){
                    setViewVisible(R.id.pjheartLine,R.id.llPjHeart);
                    setViewGone(R.id.qxLine,R.id.llQX);
                }else{
                    setViewVisible(R.id.qxLine,R.id.llQX);
                    setViewGone(R.id.pjheartLine,R.id.llPjHeart);

                }
            }
        }
        // A maximum of 0 falls back to 480, which gives axis labels of 480, 360, 240 and 120 from
        // top to bottom.
        if (maxSleepTime == 0) maxSleepTime = 480;
        setText(R.id.tv_1, String.valueOf(maxSleepTime));
        setText(R.id.tv_2, String.valueOf(maxSleepTime * 3 / 4));
        setText(R.id.tv_3, String.valueOf(maxSleepTime / 2));
        setText(R.id.tv_4, String.valueOf(maxSleepTime / 4));
    }

    /**
     * Rebuilds all three lists from scratch, then hands them to the adapters and aggregates the
     * cached records into them.
     */
    private void initData(){
        mDayStatics = new ArrayList<>();
        mWeekStatics = new ArrayList<>();
        mMonthStatics = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // currentDate and each loop date are built by the same expression, so the equality check
        // that ends the loop can match.
        String currentDate = calendar.get(Calendar.YEAR) + "-" +
                Utils.getNewText(calendar.get(Calendar.MONTH) + 1) + "-" + Utils.getNewText(calendar.get(Calendar.DATE));
        // Starting one year back plus one day makes the loop cover the year ending today
        // inclusive.
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.DATE, 1);
        String lastMonEndDate = null;
        // 一年
        for (int index = 0; true; ++index){
            String date = calendar.get(Calendar.YEAR) + "-" +
                    Utils.getNewText(calendar.get(Calendar.MONTH) + 1) + "-" + Utils.getNewText(calendar.get(Calendar.DATE));

            SleepStatics statics = new SleepStatics();
            statics.startDate = date;
            statics.endDate = date;
            mDayStatics.add(statics);

            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // A new week starts on the first iteration or on a Sunday (DAY_OF_WEEK 1), and a
            // Saturday (7) sets its endDate.
            if (index == 0 || dayOfWeek == 1){
                statics = new SleepStatics();
                statics.startDate = date;
                mWeekStatics.add(statics);
            }
            if (dayOfWeek == 7){
                mWeekStatics.get(mWeekStatics.size() - 1).endDate = date;
            }

            int day = calendar.get(Calendar.DATE);
            // A new month starts on the first iteration or on day 1. Before it is added, the
            // previous month is closed with lastMonEndDate, which still holds the previous day.
            if (index == 0 || day == 1){
                if (!TextUtils.isEmpty(lastMonEndDate)
                        && !mMonthStatics.isEmpty()) mMonthStatics.get(mMonthStatics.size() - 1).endDate = lastMonEndDate;
                statics = new SleepStatics();
                statics.startDate = date;
                mMonthStatics.add(statics);
            }

            // Today closes the last week and month, which have no Saturday or next month to close
            // them. This gives every bucket a non-null endDate, which initSleepData's range checks
            // rely on.
            if (date.equals(currentDate)){
                if (!TextUtils.isEmpty(date)
                        && !mWeekStatics.isEmpty()) mWeekStatics.get(mWeekStatics.size() - 1).endDate = date;
                if (!TextUtils.isEmpty(date) && !mMonthStatics.isEmpty()) mMonthStatics.get(mMonthStatics.size() - 1).endDate = date;
                break;
            }
            calendar.add(Calendar.DATE, 1);
            // Updated after the comparison, so on the next pass it is the day before the new date.
            lastMonEndDate = date;
        }
        // Each adapter is given its list with its type code: 0 day, 1 week, 2 month.
        getDayAdapter().setDataList(getDayStatics(), 0);
        getWeekAdapter().setDataList(getWeekStatics(), 1);
        getMonthAdapter().setDataList(getMonthStatics(), 2);
        initSleepData();
    }

    private ArrayList<SleepStatics> getDayStatics(){
        // A null list rebuilds all three lists, not just this one.
        if (mDayStatics == null) initData();
        return mDayStatics;
    }

    private ArrayList<SleepStatics> getWeekStatics(){
        if (mWeekStatics == null) initData();
        return mWeekStatics;
    }

    private ArrayList<SleepStatics> getMonthStatics(){
        if (mMonthStatics == null) initData();
        return mMonthStatics;
    }

    /**
     * The click handler shows the clicked bucket using the current mSelectType, which matches this
     * adapter only while it is the one attached to the recycler view.
     */
    private SleepStatisticsAdapter getDayAdapter(){
        if (mDayAdapter == null){
            mDayAdapter = new SleepStatisticsAdapter(getActivity());
            mDayAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    setSleepStatics(position, getDayAdapter().getItem(position));
                }
            });
        }
        return mDayAdapter;
    }

    private SleepStatisticsAdapter getWeekAdapter(){
        if (mWeekAdapter == null){
            mWeekAdapter = new SleepStatisticsAdapter(getActivity());
            mWeekAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    setSleepStatics(position, getWeekAdapter().getItem(position));
                }
            });
        }
        return mWeekAdapter;
    }

    private SleepStatisticsAdapter getMonthAdapter(){
        if (mMonthAdapter == null){
            mMonthAdapter = new SleepStatisticsAdapter(getActivity());
            mMonthAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    setSleepStatics(position, getMonthAdapter().getItem(position));
                }
            });
        }
        return mMonthAdapter;
    }

    /**
     * Maps a tab index to a period, attaches that adapter, scrolls to the newest bucket and shows
     * it, then restyles the tabs.
     */
    private void resetTimeLayout(int index){
        LinearLayout llTimes = fv(R.id.llTime);
        int childCount = llTimes.getChildCount();

        RecyclerView recyclerView = fv(R.id.recyclerView);
        if (index == 0){
            mSelectType = 0;
            recyclerView.setAdapter(getDayAdapter());
            recyclerView.scrollToPosition(getDayAdapter().getItemCount() - 1);
            setSleepStatics(getDayStatics().size() - 1, getDayStatics().get(getDayStatics().size() - 1));
            recyclerView.setTag(getDayStatics().size() - 1);
            getDayAdapter().notifyDataSetChanged();
        } else if (index == 2){
            mSelectType = 1;
            recyclerView.setAdapter(getWeekAdapter());
            recyclerView.scrollToPosition(getWeekAdapter().getItemCount() - 1);
            setSleepStatics(getWeekStatics().size() - 1, getWeekStatics().get(getWeekStatics().size() - 1));
            recyclerView.setTag(getWeekStatics().size() - 1);
            getWeekAdapter().notifyDataSetChanged();
        } else{
            mSelectType = 2;
            recyclerView.setAdapter(getMonthAdapter());
            recyclerView.scrollToPosition(getMonthAdapter().getItemCount() - 1);
            setSleepStatics(getMonthStatics().size() - 1, getMonthStatics().get(getMonthStatics().size() - 1));
            recyclerView.setTag(getMonthStatics().size() - 1);
            getMonthAdapter().notifyDataSetChanged();
        }

        // The selected tab gets dark text; index 0 gets a left-rounded background, index 6 a
        // right-rounded one and others plain white. Unselected tabs get white text on a
        // transparent background.
        for (int i = 0; i < childCount; ++i){
            if (i % 2 != 0) continue;
            TextView child = (TextView)llTimes.getChildAt(i);
            if (i == index){
                child.setTextColor(getResources().getColor(R.color.color_2c_2e_59));
                if (i == 0)child.setBackgroundResource(R.drawable.bg_left_round_time);
                else if (i == 6) child.setBackgroundResource(R.drawable.bg_right_round_time);
                else child.setBackgroundColor(Color.WHITE);
            } else {
                child.setTextColor(Color.WHITE);
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Uses the access token of the cached user. On success it stores the records and re-aggregates
     * them; both error callbacks are empty, so a failure leaves the earlier figures on screen.
     */
    private void getSleepDataFromServer() {
        UserInfoBean userInfoBean = DataManager.getInstance().getMyUserInfo();
        HttpMethods.getInstance().get_sleep_data(userInfoBean.getAccess_token()
                , new ProgressSubscriber<ArrayList<SleepDataBean>>(
                        new SubscriberOnNextListener<ArrayList<SleepDataBean>>() {
                            @Override
                            public void onNext(ArrayList<SleepDataBean> sleepDataBeans,String message) {
                                DataManager.getInstance().saveSleepDatas(sleepDataBeans);
                                initSleepData();
                            }
                        }, getActivity(), false, new OnHttpErrorListener() {
                    @Override
                    public void onConnectError(Throwable e) {
                    }

                    @Override
                    public void onServerError(int code, String message) {
                    }
                }));
    }

    /**
     * Re-aggregates the cached records into all buckets and redraws the newest bucket of the
     * selected period.
     */
    private void initSleepData(){
        if (getView() == null) return;
        ArrayList<SleepDataBean> sleepDatas = DataManager.getInstance().getSleepDatas();
        if (sleepDatas == null) sleepDatas = new ArrayList<>();
        // With no records, the newest bucket is redrawn and the totals are left untouched.
        if (sleepDatas.isEmpty()){
            if (mSelectType == 0) setSleepStatics(getDayStatics().size() - 1, getDayStatics().get(getDayStatics().size() - 1));
            else if (mSelectType == 1) setSleepStatics(getWeekStatics().size() - 1, getWeekStatics().get(getWeekStatics().size() - 1));
            else setSleepStatics(getMonthStatics().size() - 1, getMonthStatics().get(getMonthStatics().size() - 1));
            return;
        }
        // Week and month sums are zeroed first, so repeated calls do not add the same records
        // twice. Day buckets are overwritten rather than cleared, so a day changes only when a
        // record with its date arrives.
        for (SleepStatics statics : mWeekStatics){
            statics.totalSleep = 0;
            statics.deepSleep = 0;
            statics.shallowSleep = 0;
            statics.avg_heart_rate = 0;
            statics.dayCount = 0;
            statics.beginSleep = 0;
        }
        for (SleepStatics statics : mMonthStatics){
            statics.totalSleep = 0;
            statics.deepSleep = 0;
            statics.shallowSleep = 0;
            statics.avg_heart_rate = 0;
            statics.dayCount = 0;
            statics.beginSleep = 0;
        }
        for (SleepDataBean dataBean : sleepDatas){
            String date = dataBean.getDate();

            for (SleepStatics statics : mDayStatics){
                // Matches by exact string equality, so a record date must use the same
                // year-month-day form as startDate.
                if (!date.equals(statics.startDate)) continue;
                statics.totalSleep = dataBean.getTotalSleep();
                statics.deepSleep = dataBean.getDeepSleep();
                statics.shallowSleep = dataBean.getShallowSleep();
                statics.avg_heart_rate = dataBean.getAvg_heart_rate();
                statics.dayCount = 1;
                statics.beginSleep = Utils.transformToMinute(dataBean.getBeginSleep());
                break;
            }

            for (SleepStatics statics : mWeekStatics){
                // Uses lexical comparison against inclusive bounds, which follows date order only
                // for fixed-width year-month-day strings. Each record goes into at most one
                // bucket, and records outside the year are ignored.
                if (date.compareTo(statics.startDate) < 0 || date.compareTo(statics.endDate) > 0) continue;
                statics.totalSleep += dataBean.getTotalSleep();
                statics.deepSleep += dataBean.getDeepSleep();
                statics.shallowSleep += dataBean.getShallowSleep();
                statics.avg_heart_rate += dataBean.getAvg_heart_rate();
                statics.beginSleep += Utils.transformToMinute(dataBean.getBeginSleep());
                statics.dayCount++;
                break;
            }
            for (SleepStatics statics : mMonthStatics){
                if (date.compareTo(statics.startDate) < 0 || date.compareTo(statics.endDate) > 0) continue;
                statics.totalSleep += dataBean.getTotalSleep();
                statics.deepSleep += dataBean.getDeepSleep();
                statics.shallowSleep += dataBean.getShallowSleep();
                statics.avg_heart_rate += dataBean.getAvg_heart_rate();
                statics.beginSleep += Utils.transformToMinute(dataBean.getBeginSleep());
                statics.dayCount++;
                break;
            }
        }

        // Redraws the newest bucket of the selected period with the new sums.
        if (mSelectType == 0) setSleepStatics(getDayStatics().size() - 1, getDayStatics().get(getDayStatics().size() - 1));
        else if (mSelectType == 1) setSleepStatics(getWeekStatics().size() - 1, getWeekStatics().get(getWeekStatics().size() - 1));
        else setSleepStatics(getMonthStatics().size() - 1, getMonthStatics().get(getMonthStatics().size() - 1));

        // Called after setSleepStatics, so the axis labels drawn just above use each adapter's
        // maximum as it stood before these calls.
        getDayAdapter().resetMaxWalkTime();
        getWeekAdapter().resetMaxWalkTime();
        getMonthAdapter().resetMaxWalkTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep_statistics;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateUIText() {

    }

    /**
     * One bucket. For a day, the fields hold one record's values and dayCount is 1. For a week or
     * month, they hold sums over its records, and startDate and endDate are inclusive
     * year-month-day bounds.
     */
    public static class SleepStatics{
        /**
         * 睡眠总计
         */
        public int totalSleep;
        /**
         * 深睡
         */
        public int deepSleep;
        /**
         * 浅睡
         */
        public int shallowSleep;
        /**
         * 平均心率
         */
        public int avg_heart_rate;

        /**
         * 开始日期
         */
        public String startDate;

        /**
         * 结束日期
         */
        public String endDate;

        public String sleepDetail;

        /**
         * Number of records added to the bucket, and the divisor for every average shown for a
         * week or month.
         */
        public int dayCount;

        /**
         * Start minute produced by Utils.transformToMinute; it is summed for week and month
         * buckets.
         */
        public int beginSleep;
    }
}
