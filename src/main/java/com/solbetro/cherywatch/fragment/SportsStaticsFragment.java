/*
 * Shows the current year's sport sessions grouped by calendar month: a horizontal RecyclerView
 * holds one cell per month, and a ListView lists the sessions of the selected month. initData
 * rebuilds the twelve SportStatics groups from DataManager's cached sessions. It runs first from
 * the cache when the view is created, and again after get_training_data returns and replaces the
 * cache. The RecyclerView's tag holds the zero-based index of the selected month, which the delete
 * path reads to know which month total to reduce. Both adapters are created lazily and shared by
 * the click handlers and the network callbacks.
 */
package com.solbetro.cherywatch.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.adapter.SportAdapter;
import com.solbetro.cherywatch.adapter.SportMonthStatisticsAdapter;
import com.solbetro.cherywatch.bean.BasicResponse;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.http.HttpMethods;
import com.solbetro.cherywatch.http.ProgressSubscriber;
import com.solbetro.cherywatch.http.SubscriberOnNextListener;
import com.solbetro.cherywatch.interfaces.OnItemClickListener;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class SportsStaticsFragment extends BaseFragment {

    @Override
    protected void onViewCreated(View rootView) {
        setText(R.id.tvTitle, R.string.ydtj);
        setTextColor(R.id.tvTitle, R.color.color_ff_ff_ff);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // The month strip scrolls sideways; each of its cells is one SportStatics built in
        // initData.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(getMonthAdapter());
        ListView lv = rootView.findViewById(R.id.listView);
        lv.setAdapter(getSportAdapter());

        // Cached sessions are grouped right away so the screen has content before the server
        // replies; getSportDatas then refreshes the same groups.
        initData();
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped session is stored in DataManager's shared object slot before
                // navigation, so it is already in place when SportDetailFragment opens.
                DataManager.getInstance().setObject(getSportAdapter().getItem(position));
                gotoPager(SportDetailFragment.class, null);
            }
        });
        lv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click that opens the detail
                // page does not also fire.
                showRemoveSportDialog(position);
                return true;
            }
        });

        getSportDatas();
    }

    /**
     * Twelve month groups for the current year, with index 0 for January; the list is rebuilt from
     * scratch on each initData call.
     */
    private ArrayList<SportStatics> mSportsStatics;
    private void initData() {
        // This method also runs from the network callback, which may arrive after the view is
        // gone; without a view the fv lookups below would have nothing to search.
        if(getView() == null){
            return;
        }
        mSportsStatics = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding one gives 1 for January through 12 for December,
        // matching the loop's month numbers.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        ArrayList<SportBean> sportBeen = DataManager.getInstance().getSports();
        for(int i=1; i<=12; i++) {
            SportStatics  sportStatics = new SportStatics();
            sportStatics.sportDetails = new ArrayList<>();
            sportStatics.month = i;
            sportStatics.monthStr = Utils.getMonthDays(currentYear, i);
            sportStatics.totalDiatance = 0;

            mSportsStatics.add(sportStatics);

            // Each matched session is taken out of the list, so later months scan only what is
            // left; sessions from other years never match and stay in the list.
            if(sportBeen != null) {
                for (int j = 0; j < sportBeen.size(); j++) {
                    SportBean bean = sportBeen.get(j);
                    // The same calendar is reused for each start time; currentYear and
                    // currentMonth were read before it is overwritten here.
                    calendar.setTimeInMillis(bean.getStartTime());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    if (year == currentYear && month == i) {
                        sportStatics.totalDiatance += bean.getDistance();
                        sportStatics.sportDetails.add(bean);
                        // getSports() parses a fresh copy on each call, so this removal leaves
                        // DataManager's stored sessions as they are.
                        sportBeen.remove(j);
                        // stay on the same index after removal
                        j--;
                    }
                }
            }
        }
        RecyclerView recyclerView = fv(R.id.recyclerView);
        // The current month starts out selected; in May the tag is 4.
        recyclerView.setTag(currentMonth-1);
        getMonthAdapter().setDataList(mSportsStatics);
        getMonthAdapter().resetMaxDistance();
        // Scrolls so the current month has two earlier months before it: in May (5) position 2,
        // March, comes first, while January and February clamp to position 0.
        recyclerView.scrollToPosition(currentMonth - 3 >= 0 ? currentMonth - 3 : 0);
        // The total and the session list open on the current month, matching the tag set above.
        setTotalDistance(mSportsStatics.get(currentMonth-1).totalDiatance);
        getSportAdapter().setDataList(mSportsStatics.get(currentMonth-1).sportDetails);
    }

    /**
     * Unit 1 shows the stored value unchanged with the R.string.gl label; any other unit passes it
     * through Utils.kmToYL and shows R.string.yl.
     */
    private void setTotalDistance(double distance) {
        if(DataManager.getInstance().getMyUserInfo().getDistanceUnit() == 1) {
            setText(R.id.tvNum, Utils.getStrValue2(distance));
            setText(R.id.tvDistanceUnit, R.string.gl);
        } else {
            setText(R.id.tvNum, Utils.getStrValue(Utils.kmToYL(distance)));
            setText(R.id.tvDistanceUnit, R.string.yl);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sports_statistics;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateUIText() {

    }

    /**
     * One month's group: its sessions, the sum of their distances, the month number 1 to 12, and
     * the label that Utils.getMonthDays gives for the current year.
     */
    public class SportStatics{
        public ArrayList<SportBean> sportDetails;
        public double totalDiatance;
        public int month;
        public String monthStr;
    }

    private SportAdapter mSportAdapter;
    /**
     * Created on first use and then reused, so the ListView, the item handlers and the delete
     * callback all work on the same adapter and its list.
     */
    private SportAdapter getSportAdapter() {
        if(mSportAdapter == null) {
            mSportAdapter = new SportAdapter(getActivity());
        }

        return mSportAdapter;
    }

    private SportMonthStatisticsAdapter mMonthAdapter;
    /**
     * Built lazily like the session adapter, so the click listener is attached only once, at
     * creation.
     */
    private SportMonthStatisticsAdapter getMonthAdapter() {
        if(mMonthAdapter == null) {
            mMonthAdapter = new SportMonthStatisticsAdapter(getActivity());
            mMonthAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A tapped cell shows its own total and sessions; the adapter has already
                    // moved the recyclerView tag to it, so a later delete reduces this month.
                    setTotalDistance(getMonthAdapter().getItem(position).totalDiatance);
                    // position indexes mSportsStatics directly because the month adapter was given
                    // that same list in initData.
                    getSportAdapter().setDataList(mSportsStatics.get(position).sportDetails);
                }
            });
        }
        return mMonthAdapter;
    }

    private void getSportDatas() {
        // The access token from the stored user info goes with the request; a successful reply is
        // handled in onNext below.
        HttpMethods.getInstance().get_training_data(DataManager.getInstance().getMyUserInfo().
                getAccess_token(), new ProgressSubscriber<ArrayList<SportBean>>(new SubscriberOnNextListener<ArrayList<SportBean>>() {
            @Override
            public void onNext(ArrayList<SportBean> sportBeen, String code) {
                // The server list replaces the cached one before regrouping.
                DataManager.getInstance().saveSports(sportBeen);
                // initData regroups from the cache that was just saved, so the month strip and the
                // list now show the server's sessions.
                initData();
            }
        },getActivity(),false,(BaseActivity)getActivity()));
    }

    /**
     * position is the long-pressed row; the session is read from the adapter again when the delete
     * is confirmed and again when the reply arrives.
     */
    private void showRemoveSportDialog(final int position) {
        final MyDialogFragment dialogFragment = new MyDialogFragment();
        dialogFragment.setLayout(R.layout.layout_two_btn_dialog);
        dialogFragment.setOnMyDialogListener(new MyDialogFragment.OnMyDialogListener() {
            @Override
            public void initView(View rootView) {
                // Only the tv2 message is shown; btn1 and btn2 are both routed to onViewClick, and
                // only btn2 deletes.
                rootView.findViewById(R.id.tv1).setVisibility(View.GONE);
                TextView tv2 = rootView.findViewById(R.id.tv2);
                tv2.setText(getResources().getString(R.string.qdscztydsj));
                dialogFragment.setDialogViewsOnClickListener(rootView, R.id.btn1, R.id.btn2);
            }

            @Override
            public void onViewClick(int resId) {
                if(resId == R.id.btn2) {
                    // The session is identified to the server by its start time.
                    HttpMethods.getInstance().delete_user_account(DataManager.getInstance().
                                    getMyUserInfo().getAccess_token(), getSportAdapter().getItem(position).getStartTime(),
                            new ProgressSubscriber<BasicResponse>(new SubscriberOnNextListener(){
                                @Override
                                public void onNext(Object object, String msg) {
                                    // The reply can arrive after the fragment's view is destroyed,
                                    // in which case nothing is updated.
                                    if(getView() == null) {
                                        return;
                                    }
                                    // Read before removeData so the deleted session's distance and
                                    // start time are still available below.
                                    SportBean sportBean = getSportAdapter().getItem(position);
                                    getSportAdapter().removeData(position);
                                    ArrayList<SportBean> sports = DataManager.getInstance().getSports();
                                    // The cached copy is matched by start time and the first match
                                    // is removed; the loop must break right away, since continuing
                                    // a for-each after removing from its list throws
                                    // ConcurrentModificationException.
                                    for(SportBean bean:sports) {
                                        if(sportBean.getStartTime() == bean.getStartTime()) {
                                            sports.remove(bean);
                                            break;
                                        }
                                    }
                                    DataManager.getInstance().saveSports(sports);
                                    // The tag is the selected month's index, so the month whose
                                    // sessions are listed has its total reduced; for example, 5.2
                                    // minus a 2.0 session leaves 3.2.
                                    SportStatics sportStatics = getMonthAdapter().getItem((Integer)fv(R.id.recyclerView).getTag());
                                    sportStatics.totalDiatance -= sportBean.getDistance();
                                    // The total is set to 0 if it drops below zero or the month
                                    // has no sessions left, so the last deletion never leaves a
                                    // floating-point remainder.
                                    if(sportStatics.totalDiatance < 0 || getSportAdapter().getCount() == 0)
                                        sportStatics.totalDiatance = 0;
                                    setTotalDistance(sportStatics.totalDiatance);
                                    // Redraws the month cells so the reduced total shows.
                                    getMonthAdapter().notifyDataSetChanged();
                                }
                            }, getActivity(), (BaseActivity) getActivity()));
                }
            }
        });
        // The child fragment manager ties the dialog's lifecycle to this fragment.
        dialogFragment.show(getChildFragmentManager(), "MyDialogFragment");
    }
}
