/*
 * Checks the sports tab inside HomeActivity and the history page against records that upload()
 * posts to the test server as multipart forms. The tab test covers the distance total and pace in
 * miles, storing a location fix and fetching the weather, starting a walk through the GPS dialog,
 * and opening the map. The history test opens a record and then deletes one with a long press.
 * setUp starts the server and clears DataManager's handed-over object; each test logs in its own
 * user with a chosen distance unit.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.activity.MapActivity;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sports tab (records, units, weather from its location fix, starting a sport) and the history page. */
@RunWith(RobolectricTestRunner.class)
public class SportsFragmentTest {

    private UserInfoBean mMe;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        DataManager.getInstance().setObject(null);
    }

    private void login(String phone, int distanceUnit) throws Exception {
        mMe = TestSupport.login(phone, "Runner");
        // A unit of 2 makes the tab show miles; the history test uses 1, and its totals come out
        // in km.
        mMe.setDistanceUnit(distanceUnit);
        DataManager.getInstance().saveMyUserInfo(mMe);
    }

    /** A record on the server, uploaded as the detail page does. */
    private void upload(long startTime, double km, int seconds) throws Exception {
        // The speed field is the number of seconds per km, rounded: 1650 s over 5.0 km gives 330,
        // and 1200 s over 3.0 km gives 400.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("access_token", mMe.getAccess_token()).addFormDataPart("sportType", "1")
                .addFormDataPart("distance", String.valueOf(km)).addFormDataPart("targetDistance", "5.0")
                .addFormDataPart("startTime", String.valueOf(startTime))
                .addFormDataPart("endTime", String.valueOf(startTime + seconds * 1000L))
                .addFormDataPart("useTime", String.valueOf(seconds))
                .addFormDataPart("speed", String.valueOf((int) (seconds / km + 0.5)))
                .addFormDataPart("calorie", "100.00").addFormDataPart("sportTrack", "[[[31.23,121.47],[31.24,121.47]]]")
                .build();
        // The response is closed so that its connection is released.
        new OkHttpClient().newCall(new Request.Builder().url(TestSupport.server().getBaseUrl()
                + "system/upload_training_data").post(body).build()).execute().close();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsRecordsInMilesAndItsFixFetchesTheWeather() throws Exception {
        login("13800000072", 2);
        upload(System.currentTimeMillis() - 7200000, 3.0, 1200);
        // Two records are uploaded, 3 km two hours ago and 5 km one hour ago, which makes 8 km in
        // total.
        upload(System.currentTimeMillis() - 3600000, 5.0, 1650);
        // Home binds the app's BLE service (no watch bound here).
        TestSupport.leService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first fragment HomeActivity holds is expected to be the sports tab.
        SportsFragment sports = (SportsFragment) home.getSupportFragmentManager().getFragments().get(0);
        TestSupport.waitFor(() -> DataManager.getInstance().getSports() != null);
        View tab = sports.getView();
        // The expected text is built with the app's own conversion and formatting of the 8 km
        // total.
        assertEquals(Utils.getStrValue2(Utils.kmToYL(8.0)), ((TextView) tab.findViewById(R.id.tvNum)).getText().toString());
        // 330 s per km shows as 5'30"; this comes from the 5 km record, which is both the newer
        // and the faster of the two.
        assertEquals("5'30\"", ((TextView) tab.findViewById(R.id.tvSpeed)).getText().toString());

        sports.onLocationChanged(SportingFragmentTest.fix(0, 1000));
        // The latitude is stored as a string with all of its decimals.
        assertEquals("31.2304161234567", Preferences.getInstacne().getValues("lat", ""));
        // The test waits for both weather values, since the page fetches them separately.
        TestSupport.waitFor(() -> DataManager.getInstance().getCurrentWeather() != null
                && DataManager.getInstance().getCheryWeathers() != null);

        // The third tab is the walk; with GPS off the dialog's second button still starts it.
        LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, pressing go raises the GPS dialog instead of starting straight
        // away.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ((LinearLayout) tab.findViewById(R.id.llTab)).getChildAt(4).performClick();
        tab.findViewById(R.id.ivGo).performClick();
        // Idling commits the dialog fragment so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        MyDialogFragment dialog = (MyDialogFragment) sports.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        dialog.getView().findViewById(R.id.btn2).performClick();
        Intent countDown = shadowOf(home).getNextStartedActivity();
        assertEquals(CountDownFragment.class.getName(), countDown.getStringExtra(BaseActivity.FRAGMENT_NAME));
        // The chosen tab reaches the countdown page as 3 in key_base_bean.
        assertEquals(3, countDown.getIntExtra("key_base_bean", 0));

        tab.findViewById(R.id.getLatLngMap).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyOpensARecordAndDeletesOneOnTheServer() throws Exception {
        login("13800000073", 1);
        // The second record starts 1 s earlier, so it sorts after this one and position 0 is the
        // newer record.
        long start = System.currentTimeMillis() - 60000;
        upload(start, 2.5, 900);
        upload(start - 1000, 1.5, 600);
        EmptyActivity history = TestSupport.open(SportsStaticsFragment.class, null).get();
        ListView list = history.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // 2.5 + 1.5 = 4.00 km.
        assertEquals("4.00", text(history, R.id.tvNum));

        // The click goes through performItemClick with no view, which is enough to trigger the
        // list's item listener.
        list.performItemClick(null, 0, 0);
        assertEquals(start, ((SportBean) DataManager.getInstance().getObject()).getStartTime());
        assertEquals(SportDetailFragment.class.getName(),
                shadowOf(history).getNextStartedActivity().getStringExtra(BaseActivity.FRAGMENT_NAME));

        // The long-click listener is called directly on the first row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        SportsStaticsFragment page = (SportsStaticsFragment) history.getSupportFragmentManager()
                .findFragmentByTag(SportsStaticsFragment.class.getName());
        // Idling lets the confirmation dialog attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MyDialogFragment dialog = (MyDialogFragment) page.getChildFragmentManager().findFragmentByTag("MyDialogFragment");
        dialog.getView().findViewById(R.id.btn2).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // After the deletion only the 1.5 km record is left, both on the page and on the server.
        assertEquals("1.50", text(history, R.id.tvNum));
        assertEquals(1, SportingFragmentTest.trainingRecords(mMe).size());
        assertEquals(start - 1000, SportingFragmentTest.trainingRecords(mMe).get(0).getAsJsonObject()
                .get("startTime").getAsLong());
    }
}
