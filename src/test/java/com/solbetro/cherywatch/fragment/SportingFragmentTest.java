/*
 * Drives SportingFragment with synthetic location fixes and checks what a finished session leaves
 * behind. That includes the record handed to the detail page through DataManager.setObject, the
 * stored list, and the record on the test server. ShadowAMap captures the screenshot listener, so
 * the test can supply a bitmap and let the detail page continue to its upload. Other tests check
 * the state bytes sent to a stub watch, the detail page's time text across recreation, and that
 * the running timer survives a rebuilt view. setUp starts the server, clears the handed-over
 * object and logs in a user with a weight of 60.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.SportBean;
import com.solbetro.cherywatch.bean.UserInfoBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live session fed by location fixes, its save threshold and the detail page's upload. The map
 * renderer is a host: its screenshot is taken by the test (ShadowAMap) and handed back to the page.
 * The page is instrumented so that the app's wall clock is the test's clock.
 */
@Config(instrumentedPackages = {"com.solbetro.cherywatch.fragment", "com.amap.api.maps"},
        shadows = SportingFragmentTest.ShadowAMap.class)
@RunWith(RobolectricTestRunner.class)
public class SportingFragmentTest {

    @Implements(AMap.class)
    public static class ShadowAMap {
        /**
         * The field is static so the test can reach the listener registered by whichever AMap the
         * page created. setUp resets it, so a listener left over from an earlier test is never
         * used.
         */
        static AMap.OnMapScreenShotListener sScreenShot;

        @Implementation
        protected void getMapScreenShot(AMap.OnMapScreenShotListener listener) {
            // The listener is stored but never called, so the page waits until the test calls
            // onMapScreenShot itself.
            sScreenShot = listener;
        }
    }

    private UserInfoBean mMe;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Clearing the handed-over object means that assertNull in the threshold test only
        // reflects sessions run by that test.
        DataManager.getInstance().setObject(null);
        ShadowAMap.sScreenShot = null;
        mMe = TestSupport.login("13800000071", "Runner");
        mMe.setWeight(60);
        DataManager.getInstance().saveMyUserInfo(mMe);
    }

    /** A GPS fix as the location client hands it over (more than 12 decimals, as real fixes have). */
    static AMapLocation fix(double north, long time) {
        AMapLocation location = new AMapLocation("gps");
        // The offset is in degrees of latitude, so 0.0003 is roughly 33 m north.
        location.setLatitude(31.2304161234567 + north);
        location.setLongitude(121.4737011234567);
        location.setTime(time);
        return location;
    }

    /** Runs a session of the given fixes (3 s apart), then pauses it and stops it after the given seconds. */
    private EmptyActivity runSession(double[] norths, int seconds) {
        Intent intent = new Intent().putExtra(BaseActivity.FRAGMENT_NAME, SportingFragment.class.getName())
                .putExtra("key_base_bean", 1);
        ActivityController<EmptyActivity> controller = TestSupport.open(intent);
        SportingFragment sporting = (SportingFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SportingFragment.class.getName());
        for (int i = 0; i < norths.length; i++) {
            // Fix times start at 1,000,000 ms and step by 3000 ms per fix.
            sporting.onLocationChanged(fix(norths[i], 1000000 + i * 3000));
        }
        // In the background for a while: the page takes the elapsed time from the clock on resume.
        controller.pause();
        // With the page instrumented, idling the looper for this long also advances the clock the
        // page reads on resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        controller.resume();
        controller.get().findViewById(R.id.ivPause).performClick();
        // The stop click ends the session: the page either saves the record and opens the detail
        // page, or shows a toast.
        controller.get().findViewById(R.id.ivStop).performClick();
        return controller.get();
    }

    @Test
    public void sessionIsStoredAndUploadedWithItsDistanceAndPace() throws Exception {
        // The first fix only starts location, the second starts the track; a 1 km jump is noise.
        EmptyActivity sporting = runSession(new double[]{0, 0, 0.0003, 0.0006, 0.0106, 0.0009, 0.0012}, 40);
        SportBean record = (SportBean) DataManager.getInstance().getObject();
        // The kept track runs from 0 to 0.0012 degrees north, and 0.0012 × about 111.2 km per
        // degree ≈ 0.1334 km.
        assertEquals(0.1334, record.getDistance(), 0.0005);
        // At least the 40 s spent in the background is counted.
        assertTrue(record.getUseTime() >= 40);
        // Speed is the number of seconds per km, rounded: for example, 40 / 0.1334 ≈ 299.9, which
        // gives 300.
        assertEquals((int) (record.getUseTime() / record.getDistance() + 0.5), record.getSpeed());
        // The track is JSON of segments of [lat, lng] points. Points 0, 0.0003, 0.0006, 0.0009 and
        // 0.0012 remain, which makes 5.
        assertEquals(5, new Gson().fromJson(record.getSportTrack(), double[][][].class)[0].length);

        Intent detail = shadowOf(sporting).getNextStartedActivity();
        assertEquals(SportDetailFragment.class.getName(), detail.getStringExtra(BaseActivity.FRAGMENT_NAME));
        TestSupport.open(detail);
        // This gives the detail page time to request its screenshot; without it, sScreenShot is
        // still null on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowAMap.sScreenShot.onMapScreenShot(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 0);
        // The stored list appears only after the page's upload has completed.
        TestSupport.waitFor(() -> DataManager.getInstance().getSports() != null);

        ArrayList<SportBean> stored = DataManager.getInstance().getSports();
        assertEquals(record.getStartTime(), stored.get(0).getStartTime());
        JsonObject uploaded = trainingRecords(mMe).get(0).getAsJsonObject();
        assertEquals(record.getSpeed(), uploaded.get("speed").getAsInt());
        // The server receives the distance reduced to two decimals, so 0.1334 arrives as 0.13.
        assertEquals(0.13, uploaded.get("distance").getAsDouble(), 0.001);
        assertFalse(uploaded.get("sportPic").getAsString().isEmpty());
    }

    @Test
    public void sessionUnderATenthOfAKmOrHalfAMinuteIsNotSaved() throws Exception {
        // The track covers enough distance, but no time passes in the background, so the session
        // is too short to save.
        runSession(new double[]{0, 0, 0.0003, 0.0006, 0.0009, 0.0012}, 0);
        assertNull(DataManager.getInstance().getObject());
        // This session lasts 40 s, but 0.0008 degrees is only about 0.089 km, which is under the
        // 0.1 km threshold.
        runSession(new double[]{0, 0, 0.0003, 0.0006, 0.0008}, 40);
        assertNull(DataManager.getInstance().getObject());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ydjlhsjtdbbcdlsjl),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStateChangeReachesTheWatch() throws Exception {
        // The stub watch keeps the last value written under each key in its legacy map.
        Watch watch = WatchSettingsPagesTest.connectWatch();
        Intent intent = new Intent().putExtra(BaseActivity.FRAGMENT_NAME, SportingFragment.class.getName())
                .putExtra("key_base_bean", 1);
        EmptyActivity sporting = TestSupport.open(intent).get();
        byte[][] sent = new byte[4][];
        // The first value is the one sent when the page opens.
        sent[0] = watch.legacy.get(0x68);
        for (int i = 1; i < 4; i++) {
            // Pause is clicked twice (pause, then resume), and stop is clicked once.
            sporting.findViewById(i < 3 ? R.id.ivPause : R.id.ivStop).performClick();
            // Idling lets the posted write reach the watch before the map is read.
            shadowOf(Looper.getMainLooper()).idle();
            sent[i] = watch.legacy.get(0x68);
        }
        // The watch's running mode (1), then pause, resume and stop.
        assertArrayEquals(new byte[][]{{1}, {(byte) 0xFE}, {(byte) 0xFD}, {(byte) 0xFF}}, sent);
    }

    @Test
    public void detailShowsATrackWithEmptySegmentsAndKeepsItsRecordWhenRecreated() {
        SportBean record = new SportBean();
        record.setSportType(1);
        record.setStartTime(System.currentTimeMillis() - 125000);
        record.setEndTime(System.currentTimeMillis());
        // 125 s equals 2 min 5 s, so the expected time text is "02:05".
        record.setUseTime(125);
        record.setSportPic("pic.jpg");
        // The first and last segments are empty, and the page must still draw the single non-empty
        // segment.
        record.setSportTrack("[[],[[31.23,121.47],[31.24,121.47]],[]]");
        DataManager.getInstance().setObject(record);
        ActivityController<EmptyActivity> detail = TestSupport.open(SportDetailFragment.class, null);
        assertEquals("02:05", ((TextView) detail.get().findViewById(R.id.tvSportTime)).getText().toString());

        detail.recreate();
        // After recreation the rebuilt page must show the same record again.
        assertEquals("02:05", ((TextView) detail.get().findViewById(R.id.tvSportTime)).getText().toString());
        detail.pause().stop().destroy();
    }

    @Test
    public void sessionKeepsCountingWhenItsViewIsRebuilt() throws Exception {
        Intent intent = new Intent().putExtra(BaseActivity.FRAGMENT_NAME, SportingFragment.class.getName())
                .putExtra("key_base_bean", 1);
        ActivityController<EmptyActivity> controller = TestSupport.open(intent);
        FragmentManager pages = controller.get().getSupportFragmentManager();
        Fragment sporting = pages.findFragmentByTag(SportingFragment.class.getName());
        TextView time = controller.get().findViewById(R.id.tvSportTime);
        // The timer moving away from 00:00 shows that the session is running.
        TestSupport.waitFor(() -> !time.getText().toString().equals("00:00"));

        // Detaching and then attaching destroys the fragment's view and builds a new one, while
        // the fragment instance stays the same; commitNow applies each change at once.
        pages.beginTransaction().detach(sporting).commitNow();
        pages.beginTransaction().attach(sporting).commitNow();
        // The TextView is looked up again because the earlier one belonged to the destroyed view.
        TextView rebuilt = controller.get().findViewById(R.id.tvSportTime);
        TestSupport.waitFor(() -> !rebuilt.getText().toString().equals("00:00"));
        controller.pause().stop().destroy();
    }

    /** The user's records as the server holds them. */
    static JsonArray trainingRecords(UserInfoBean user) throws Exception {
        // The query uses the user's access token, and the method returns the "data" array of the
        // response. SportsFragmentTest also uses this method.
        String url = TestSupport.server().getBaseUrl() + "system/get_training_data?access_token=" + user.getAccess_token();
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).getAsJsonArray("data");
    }
}
