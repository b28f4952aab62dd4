/*
 * Shows the past year of daily heart-rate records in a ViewPager, one page per day with today
 * last. getHeartStatics lazily builds one HeartDataBean per date. initHeartData fills those beans
 * by matching dates against the beats cached in DataManager. The server fetch started in
 * onViewCreated saves its result to DataManager and then reruns that merge. Pages reuse four
 * inflated views by position modulo four: resetData binds a day's date, time range, chart and
 * list, and resetView places the warning line from the sport target.
 */
package com.solbetro.cherywatch.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.adapter.HeartAdapter;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.bean.HeartDataBean;
import com.solbetro.cherywatch.bean.SportTarget;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.OnHttpErrorListener;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.manager.IDataChangeListener;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.HeartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class HeartRateFragment extends BaseFragment implements IDataChangeListener {
    /**
     * One bean per calendar day, oldest first and today last, created on first access through
     * getHeartStatics.
     */
    private ArrayList<HeartDataBean> mHeartStatics;
    /**
     * Four page views reused in turn, so pages four apart share a view; this works only while
     * fewer than four pages are attached to the pager at once.
     */
    private ArrayList<View> mItemViews;

    long mLastGetHeartTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_heart_rate;
    }

    @Override
    protected void onViewCreated(View view) {

        setText(R.id.tvTitle, R.string.xltj);
        setTextColor(R.id.tvTitle, R.color.color_ff_ff_ff);

        // The request is asynchronous; its callback stores the data and runs initHeartData, which
        // redraws today's page once mItemViews exists.
        getHeartRatesFromServer();//从服务器获取心率数据

        initViewPager();

        // Paired with the removal in onDestroyView.
        DataManager.getInstance().addDataChangeListener(this);
    }

    private void initViewPager() {
        ViewPager viewPager = fv(R.id.viewPager);

        mItemViews = new ArrayList<View>();
        // addHeaderView is called before setAdapter, so the ListView wraps the HeartAdapter in a
        // HeaderViewListAdapter, which resetData unwraps to reach it.
        for (int i = 0; i < 4; i++) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_heart_rate, null);

            ListView listView = itemView.findViewById(R.id.listView);
            listView.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.heart_item_top_view, null));
            HeartAdapter adapter = new HeartAdapter(getActivity());
            listView.setAdapter(adapter);

            mItemViews.add(itemView);
        }

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is chosen by position modulo four, e.g. positions 10 and 14 both use
                // view 2.
                View itemView = mItemViews.get(position % 4);

                container.addView(itemView);

                // Rebinds on every attach because the reused view may still show a different day.
                resetData(itemView, getHeartStatics().get(position));
                resetView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                View itemView = mItemViews.get(position % 4);
                // Only detaches the view; it stays in mItemViews for the next page that maps to
                // it.
                container.removeView(itemView);
            }

            @Override
            public int getCount() {
                return getHeartStatics().size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Each page object returned by instantiateItem is the view itself.
                return arg0 == arg1;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Opens on the last page (today) and binds its data to the matching view directly.
        int pos = getHeartStatics().size() - 1;
        viewPager.setCurrentItem(pos);
        resetData(mItemViews.get(pos % 4), getHeartStatics().get(pos));
    }

    private void resetData(View itemView, HeartDataBean heartDataBean) {
        TextView tvDate = itemView.findViewById(R.id.tvDate);
        tvDate.setText(heartDataBean.getDate());
        ArrayList<HeartBeatBean> list = heartDataBean.getHeartBeat();

        final TextView tvStartTime = itemView.findViewById(R.id.tvStartTime);
        final TextView tvEndTime = itemView.findViewById(R.id.tvEndTime);
        TextView tvLastTime = itemView.findViewById(R.id.tvLastTime);

        // A day without beats shows the no-data label, a full-day 00:00 to 23:59 axis and no
        // dashed line.
        if (list == null || list.isEmpty()) {
            itemView.findViewById(R.id.tvNoData).setVisibility(View.VISIBLE);
            tvStartTime.setText("00:00");
            tvEndTime.setText("23:59");
            tvLastTime.setText("");

            itemView.findViewById(R.id.rlDashLine).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.rlDashLine).setVisibility(View.VISIBLE);

            // Sorts newest first, in place on the bean's own list, which also goes to the chart
            // and adapter below. After the sort index 0 is the latest beat and the last index is
            // the earliest.
            Collections.sort(list, new Comparator<HeartBeatBean>() {
                @Override
                public int compare(HeartBeatBean lhs, HeartBeatBean rhs) {
                    if (lhs.getTime() > rhs.getTime()) {
                        return -1;
                    } else if (lhs.getTime() == rhs.getTime()) {
                        return 0;
                    }
                    return 1;
                }
            });
            itemView.findViewById(R.id.tvNoData).setVisibility(View.GONE);

            Calendar calendar = Calendar.getInstance();
            // The earliest beat gives the start label. For beats at 08:05 and 21:40 the sorted
            // list is [21:40, 08:05], so the start is 08:05 and the end is 21:40.
            calendar.setTimeInMillis(list.get(list.size() - 1).getTime());
            tvStartTime.setText(Utils.getNewText(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                    Utils.getNewText(calendar.get(Calendar.MINUTE)));

            // The latest beat sets both the end label and the last-measured label.
            calendar.setTimeInMillis(list.get(0).getTime());

            String endTime = Utils.getNewText(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
                    Utils.getNewText(calendar.get(Calendar.MINUTE));
            tvEndTime.setText(endTime);
            tvLastTime.setText(endTime);
        }

        HeartView heartView = itemView.findViewById(R.id.heartView);
        // The list may be null here when the day has no data.
        heartView.setHeartBeats(list);

        ListView listView = itemView.findViewById(R.id.listView);
        HeartAdapter adapter = (HeartAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        adapter.setDataList(heartDataBean.getHeartBeat());


    }

    private ArrayList<HeartDataBean> getHeartStatics() {
        if (mHeartStatics == null) {
            initData();
        }

        return mHeartStatics;
    }

    /**
     * Builds keys in year-month-day form, the same way initHeartData builds today's key, so server
     * dates can match them by string equality.
     */
    private void initData() {
        mHeartStatics = new ArrayList<HeartDataBean>();
        Calendar calendar = Calendar.getInstance();
        String today = calendar.get(Calendar.YEAR) + "-" + Utils.getNewText(calendar.get(Calendar.MONTH) + 1) + "-" + Utils.getNewText(calendar.get(Calendar.DAY_OF_MONTH));
        // Starts one year back plus one day and steps forward until the key equals today, giving
        // 365 or 366 entries including today.
        calendar.add(Calendar.YEAR, -1);
        calendar.add(Calendar.DATE, 1);

        while (true) {
            String date = calendar.get(Calendar.YEAR) + "-" + Utils.getNewText(calendar.get(Calendar.MONTH) + 1) + "-" + Utils.getNewText(calendar.get(Calendar.DAY_OF_MONTH));
            HeartDataBean heartDataBean = new HeartDataBean();
            heartDataBean.setDate(date);
            mHeartStatics.add(heartDataBean);
            if (date.equals(today)) {
                break;
            }
            calendar.add(Calendar.DATE, 1);
        }

        // Merges whatever DataManager already holds right away; initHeartData reads mHeartStatics
        // directly, so it must run after the list exists.
        initHeartData();
    }

    /**
     * 从服务器获取心率数据
     */
    private void getHeartRatesFromServer() {
        UserInfoBean userInfoBean = DataManager.getInstance().getMyUserInfo();
        SubscriberOnNextListener<ArrayList<HeartDataBean>> onNextListener = new  SubscriberOnNextListener<ArrayList<HeartDataBean>>() {
            @Override
            public void onNext(ArrayList<HeartDataBean> datas, String message) {
                // Saved first because initHeartData reads from DataManager, not from this
                // response.
                DataManager.getInstance().saveHeartDatas(datas);
                initHeartData();
            }
        };
        HttpMethods.getInstance().get_heartbeat_data(userInfoBean.getAccess_token(),
                new ProgressSubscriber<ArrayList<HeartDataBean>>(onNextListener, getActivity(),false, new OnHttpErrorListener() {
                    @Override
                    public void onConnectError(Throwable e) {

                    }

                    @Override
                    public void onServerError(int code, String message) {

                    }
                }));
    }

    private void initHeartData() {
        // Without a view there is nothing to redraw, so the merge is skipped entirely.
        if (getView() == null) {
            return;
        }

        ArrayList<HeartDataBean> heartDatas = DataManager.getInstance().getHeartDatas();
        if (heartDatas == null) {
            heartDatas = new ArrayList<HeartDataBean>();
        }

        // Nothing cached means every day keeps its empty bean.
        if (heartDatas.isEmpty()) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        String today = calendar.get(Calendar.YEAR) + "-" + Utils.getNewText(calendar.get(Calendar.MONTH) + 1) + "-" + Utils.getNewText(calendar.get(Calendar.DAY_OF_MONTH));


        // Each cached day is matched by a linear scan of the date list; dates outside the one-year
        // range match nothing and are dropped.
        for (HeartDataBean heartBean : heartDatas) {
            String date = heartBean.getDate();
            for (HeartDataBean statBean : mHeartStatics) {
                if (date.equals(statBean.getDate())) {
                    statBean.setHeartBeat(heartBean.getHeartBeat());

                    if (today.equals(statBean.getDate()) && heartBean.getHeartBeat() == null) {
                        heartBean.setHeartBeat(new ArrayList<HeartBeatBean>());
                    }

                    break;
                }
            }
        }
        // Only today's page is redrawn here; other pages pick up their merged data the next time
        // they are instantiated.
        if (mItemViews != null) {
            int pos = getHeartStatics().size() - 1;
            resetData(mItemViews.get(pos % 4), getHeartStatics().get(pos));
        }

    }

    @Override
    public void updateUIText() {
        ViewPager viewPager = fv(R.id.viewPager);
        // Only the page currently shown gets its warning line repositioned.
        View itemView = mItemViews.get(viewPager.getCurrentItem() % 4);
        resetView(itemView);
    }

    private void resetView(final View itemView) {
        if (getView() == null || getActivity() == null) {
            return;
        }

        SportTarget sportTarget = DataManager.getInstance().getSportTarget();

        final LinearLayout llWarningLine = fv(itemView, R.id.llWarningLine);
        int height = ((View) llWarningLine.getParent()).getHeight();
        // Before layout the parent height is 0, so the line is hidden and placement is retried
        // every second until the parent has been measured.
        if (height == 0) {
            llWarningLine.setVisibility(View.GONE);

            llWarningLine.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetView(itemView);
                }
            }, 1000);
        } else {
            llWarningLine.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llWarningLine.getLayoutParams();
            // Maps 0 to 200 bpm onto the parent height, measured up from the bottom. For height
            // 400 and a remind of 150, 150/200*400+0.5 = 300.5 gives 300, so the margin is 100. A
            // remind above 200 makes the margin negative, and it is clamped to 0.
            int margin = height - (int) (1.0f * sportTarget.getSportMaxHeartRemind() / 200 * height + 0.5f);
            layoutParams.topMargin = margin < 0 ? 0 : margin;
            // Shifts the line up by 3dp, which can leave a negative margin after the clamp above.
            layoutParams.topMargin -= Utils.dip2px(getActivity(), 3);
            llWarningLine.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance().removeDataChangeListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDataChange(byte[] data) {

    }
}
