/*
 * Seeds the test server through report_user_data for a freshly logged-in user. Each test then
 * opens one statistics page in EmptyActivity and waits for the server's figures to appear in its
 * views. The walk page is also given a bound device carrying today's watch reading, and for
 * today's fields it shows the device values rather than the server's. Each page's controller is
 * kept in mPage so that tearDown can destroy it; a test that opens a second page destroys the
 * first one itself.
 */
package com.solbetro.cherywatch.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** The walk, sleep and heart statistics pages show the server's data (walk: merged with today's watch reading). */
@RunWith(RobolectricTestRunner.class)
public class StatisticsPagesTest {
    /**
     * The date has the same yyyy-MM-dd form that LocalDate gives the reported dates and that
     * today() compares with the pager's date labels.
     */
    private static final String TODAY = LocalDate.now().toString();
    private String mToken;
    private ActivityController<EmptyActivity> mPage;

    @Before
    public void setUp() throws Exception {
        mToken = TestSupport.login("13900000016", "Li").getAccess_token();
    }

    /** Stores data on the server for the logged-in user, as the app's report_user_data sends it. */
    private void report(String name, Object item) throws Exception {
        // The request body is {"access_token": token, name: [item]}, so each call reports a single
        // item.
        Map<String, Object> body = new HashMap<>();
        body.put("access_token", mToken);
        body.put(name, Collections.singletonList(item));
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().getBaseUrl() + "system/report_user_data")
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body))).build())
                .execute().close();
    }

    private static Map<String, Object> item(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // The arguments alternate between key and value. A non-String key throws
        // ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The heart page registers with DataManager until its view goes. */
    @After
    public void tearDown() {
        // This assumes the test called open(); otherwise mPage is null.
        mPage.pause().stop().destroy();
    }

    private View open(Class<?> page) {
        mPage = TestSupport.open(page, null);
        // The content root is returned so that findViewById searches the page's fragment views.
        return mPage.get().findViewById(android.R.id.content);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void walkPageShowsServerDaysWithTodaysWatchReading() throws Exception {
        report("walk", item("date", LocalDate.now().minusDays(1).toString(), "walkNum", 12000, "activeTime", 170,
                "distance", 8.4, "calorie", 480.0));
        report("walk", item("date", TODAY, "walkNum", 5000, "activeTime", 60, "distance", 3.5, "calorie", 200.0));
        Device device = new Device();
        device.setDevice_type(1);
        // Setting the last walk date to today makes the device's reading count as today's.
        device.setLastWalkDate(TODAY);
        device.setWalkNum(6000);
        device.setEnergy(250);
        device.setDistance(4.2);
        device.setSportTime(80);
        DataManager.getInstance().saveBindDevice(device);

        final View page = open(WalkStatisticsFragment.class);
        // tv1 showing 15000 is used as the sign that the server data has loaded.
        TestSupport.waitFor(() -> text(page, R.id.tv1).equals("15000"));
        // The device's values win over the server's for today: 6000 steps instead of 5000, 250
        // instead of 200, 4.2 km instead of 3.5, and 80 instead of 60.
        assertEquals("6000", text(page, R.id.tvWalkNum));
        assertEquals("250.0", text(page, R.id.tvHot));
        // The distance is shown with two decimals, so 4.2 appears as "4.20".
        assertEquals("4.20", text(page, R.id.tvDistance));
        assertEquals("80", text(page, R.id.tvTime));

        // In miles the day's distance is converted, as the week's and month's are.
        UserInfoBean me = DataManager.getInstance().getMyUserInfo();
        me.setDistanceUnit(2);
        DataManager.getInstance().saveMyUserInfo(me);
        // tearDown destroys only the last controller held in mPage, so the first page is destroyed
        // here before a new one is opened.
        mPage.pause().stop().destroy();
        final View miles = open(WalkStatisticsFragment.class);
        TestSupport.waitFor(() -> text(miles, R.id.tv1).equals("15000"));
        // Today's distance of 4.2 km goes through the same conversion and two-decimal formatting
        // as the other figures.
        assertEquals(Utils.getStrValue2(Utils.kmToYL(4.2)), text(miles, R.id.tvDistance));
    }

    @Test
    public void sleepPageShowsTheServersNight() throws Exception {
        report("sleep", item("date", TODAY, "beginSleep", "23:30", "totalSleep", 480, "deepSleep", 200,
                "shallowSleep", 250, "avg_heart_rate", 0, "sleepDetail", ""));
        final View page = open(SleepStatisticsFragment.class);
        // A total of 480 minutes of sleep shows as 8 hours.
        TestSupport.waitFor(() -> text(page, R.id.tvPjSleepHour).equals("8"));
        assertEquals("3:20", text(page, R.id.tvSSHour) + ":" + text(page, R.id.tvSSMinute));
        assertEquals("4:10", text(page, R.id.tvQSHour) + ":" + text(page, R.id.tvQSMinute));
        // 200 min of deep sleep gives 3:20 and 250 min of light sleep gives 4:10; the remaining
        // 480 − 200 − 250 = 30 min gives 0:30.
        assertEquals("0:30", text(page, R.id.tvQXHour) + ":" + text(page, R.id.tvQXMinute));
        assertEquals("23:30", text(page, R.id.tvRSTime));
        // Falling asleep at 23:30 plus 8 hours gives a waking time of 07:30.
        assertEquals("07:30", text(page, R.id.tvXLTime));
    }

    @Test
    public void heartPageShowsTodaysReadingsFromTheServer() throws Exception {
        for (String time : new String[]{"08:05", "21:40"}) {
            // Each reading time is sent as epoch milliseconds for today in the system's default
            // time zone.
            report("heartBeat", item("time", LocalDate.now().atTime(LocalTime.parse(time))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), "rate", 90));
        }
        final View page = open(HeartRateFragment.class);
        final ViewPager pager = page.findViewById(R.id.viewPager);
        // Today's start time is the earlier of the two readings, 08:05.
        TestSupport.waitFor(() -> text(today(pager), R.id.tvStartTime).equals("08:05"));
        View today = today(pager);
        assertEquals("21:40", text(today, R.id.tvEndTime));
        assertEquals(View.GONE, today.findViewById(R.id.tvNoData).getVisibility());
        ListView list = today.findViewById(R.id.listView);
        // The list has a header view, so the count is taken from the wrapped adapter, which leaves
        // headers out.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    private static View today(ViewGroup pager) {
        // A ViewPager only keeps some of its pages as child views, so today's page has to be among
        // the children currently attached.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tvDate).equals(TODAY)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for today");
    }
}
