package com.solbetro.cherywatch.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.bean.CheryWeatherBean;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bean.HeartBeatBean;
import com.solbetro.cherywatch.bean.SleepDataBean;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;
import com.solbetro.cherywatch.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What Home does against the server and watch stand-ins: sync, weather, start-up downloads, update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartAndSyncTest {
    private Watch mWatch;
    private ActivityController<HomeActivity> mHome;

    @Before
    public void setUp() throws Exception {
        // The login gives an access token, which serverData sends on every server query.
        TestSupport.login("13900000006", "Li");
        // The server's records for this user are erased first, so tests that count server entries
        // see only what the current test sends.
        serverData("erase_user_data");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mWatch = new Watch("CHERY-W1", "C0:11:22:33:44:66");
        // Done last, once the adapter is enabled and the watch exists, so the link service can
        // reach the watch.
        TestSupport.leService();
    }

    /** Home registers with singletons (DataManager, BluetoothManager): let it go. */
    @After
    public void tearDown() {
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
    }

    /**
     * The splash flag matches the extra SplashActivityTest expects SplashActivity to send, so Home
     * runs its start-up path.
     */
    private HomeActivity start() {
        mHome = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("key_come_from_splash", true)).setup();
        return mHome.get();
    }

    /** What the server keeps for the logged-in user. */
    private static JsonArray serverData(String call) throws Exception {
        // Builds a GET to system/<call> with the user's token and returns the response's "data"
        // array; the erase call is made only for its effect on the server.
        String url = TestSupport.server().getBaseUrl() + "system/" + call + "?access_token="
                + DataManager.getInstance().getMyUserInfo().getAccess_token();
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        return new Gson().fromJson(body, JsonObject.class).getAsJsonArray("data");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Like TestSupport.waitFor, for waits longer than 10 s (the watch sync takes about 19 s). */
    private static void waitLong(Callable<Boolean> condition) throws Exception {
        // Allows 30 seconds in all, checked once per turn, so a condition that never holds fails
        // with "timed out" and does not hang.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the main looper each turn, so work that Home posts to it keeps happening while
            // the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void syncFillsTheDashboardReportsStepsSendsTheWeatherThenTheGpsFileUploads() throws Exception {
        Device device = new Device();
        device.setMacAddress(mWatch.address);
        device.setDevice_name(mWatch.name);
        device.setDevice_type(1);
        DataManager.getInstance().saveBindDevice(device);
        Preferences.getInstacne().setValues("lat", "31.3");
        Preferences.getInstacne().setValues("lon", "118.4");
        // Slot 8 of the watch's per-slot counters holds the day's steps and metres; the 2100
        // metres show later as "2.10".
        mWatch.steps[8] = 3000;
        mWatch.metres[8] = 2100;
        // The two calorie counts add up to 120000, which the dashboard shows as "120.00".
        mWatch.restingCalories = 50000;
        mWatch.activeCalories = 70000;
        HomeActivity home = start();
        // The dashboard is the second fragment Home holds.
        final View page = home.getBaseFragments().get(1).getView();

        // The step count appears only after the sync, so the other dashboard fields are read after
        // this wait.
        TestSupport.waitFor(() -> text(page, R.id.tvWalkNum).equals("3000"));
        assertEquals(home.getString(R.string.jlddmbhc, "5000"), text(page, R.id.tvProject));
        assertEquals("120.00" + home.getString(R.string.qk), text(page, R.id.tvHot));
        assertEquals("2.10" + home.getString(R.string.gl), text(page, R.id.tvDistance));
        assertEquals("44" + home.getString(R.string.fz), text(page, R.id.tvTime));
        assertEquals(home.getString(R.string.ylj), text(page, R.id.tvConnectState));
        assertEquals("21/12℃", text(page, R.id.tvWeather));
        // The walk report has run when today's date is stored as the last report date; the
        // server's first walk entry then holds the 3000 steps.
        TestSupport.waitFor(() -> LocalDate.now().toString().equals(
                Preferences.getInstacne().getValues("last_walk_report_date", "")));
        assertEquals(3000, serverData("get_walk_data").get(0).getAsJsonObject().get("walkNum").getAsInt());

        // The weather packet reaches the watch only near the end of the sync, so this uses the
        // longer wait.
        waitLong(() -> mWatch.set.containsKey(0x0303));
        byte[] weather = mWatch.set.get(0x0303);
        assertArrayEquals(new byte[]{101, 0, 18, 5, 101, 0, 12, 21}, Arrays.copyOf(weather, 8));
        // The city name starts at offset 4 + 5 * 4 = 24 and is four bytes long.
        assertEquals("Wuhu", new String(weather, 4 + 5 * 4, 4, StandardCharsets.UTF_8));

        // The sync is over; the GPS file downloaded at start goes to the watch from the drawer's GPS row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        home.findViewById(R.id.gps_info).performClick();
        // Confirming the dialog begins the upload; the run counts as done once upFileSuccess is
        // true.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(() -> Preferences.getInstacne().getValues("upFileSuccess", false));
        // The watch must receive exactly the bytes that were downloaded at start, and the watch's
        // address is then stored under epoMac.
        assertArrayEquals(BaseApplication.getBaseApplication().getFileData(), mWatch.file.toByteArray());
        assertEquals(mWatch.address, Preferences.getInstacne().getValues("epoMac", ""));
    }

    @Test
    public void homeShowsACachedForecastBeforeAnyCurrentWeather() {
        // The cached forecast carries today's date, and no current weather is set up, so the
        // dashboard shows its 13/1.
        DataManager.getInstance().setCheryWeathers(Collections.singletonList(new Gson().fromJson("{date: '"
                + LocalDate.now() + "', tmp_max: '13', tmp_min: '1', cond_code_d: '100'}", CheryWeatherBean.DailyForecastBean.class)));
        HomeActivity home = start();
        assertEquals("13/1℃", text(home.getBaseFragments().get(1).getView(), R.id.tvWeather));
    }

    @Test
    public void reportSendsWhatIsKeptSinceTheMarkersAndMovesThem() throws Exception {
        // The current time is rounded down to the whole minute, so the heart times below, and the
        // marker they are compared with, land on minute boundaries.
        long now = System.currentTimeMillis() / 60000 * 60000;
        // The marker is two minutes back, and the hearts are three minutes, one minute and zero
        // minutes back, so only the last two are newer and the server gets 2.
        Preferences.getInstacne().setValues("last_heart_report_time", now - 120000);
        TreeMap<Long, HeartBeatBean> hearts = new TreeMap<>();
        for (long time : new long[]{now - 180000, now - 60000, now}) {
            HeartBeatBean heart = new HeartBeatBean();
            heart.setTime(time);
            heart.setRate(80);
            hearts.put(time, heart);
        }
        DataManager.getInstance().saveLocalHearts(hearts);
        String today = LocalDate.now().toString();
        // The sleep marker is yesterday, and the records are for two days ago, yesterday and
        // today; the server gets 2, so the marker's own day is sent.
        Preferences.getInstacne().setValues("last_sleep_report_date", LocalDate.now().minusDays(1).toString());
        TreeMap<String, SleepDataBean> sleeps = new TreeMap<>();
        for (int daysAgo = 2; daysAgo >= 0; daysAgo--) {
            SleepDataBean sleep = new SleepDataBean();
            sleep.setDate(LocalDate.now().minusDays(daysAgo).toString());
            sleep.setTotalSleep(400);
            sleeps.put(sleep.getDate(), sleep);
        }
        DataManager.getInstance().saveLocalSleepData(sleeps);

        start().reportUserDatas();
        // The heart marker moves to the newest heart sent, which is now; the test waits for that
        // before it checks the rest.
        TestSupport.waitFor(() -> Preferences.getInstacne().getValues("last_heart_report_time", 0L) == now);
        assertEquals(today, Preferences.getInstacne().getValues("last_sleep_report_date", ""));
        assertEquals(2, serverData("get_heartbeat_data").get(0).getAsJsonObject().getAsJsonArray("heartBeat").size());
        assertEquals(2, serverData("get_sleep_data").size());
        // All local hearts are removed, including the one older than the marker, while only
        // today's sleep record is kept.
        assertTrue(DataManager.getInstance().getLocalHearts().isEmpty());
        assertEquals(Collections.singleton(today), DataManager.getInstance().getLocalSleepData().keySet());
    }

    @Test
    public void startStoresFirmwareVersionsAndDownloadsTheGpsFile() throws Exception {
        start();
        // Each check advances the main looper by 200 ms, so delayed start-up work can run before
        // the file is looked for.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return BaseApplication.getBaseApplication().getFileData() != null;
        });
        byte[] file = BaseApplication.getBaseApplication().getFileData();
        // The downloaded file must be (32 + 24) * 84 = 4704 bytes long and begin with the four
        // bytes shown.
        assertEquals((32 + 24) * 84, file.length);
        assertArrayEquals(new byte[]{(byte) 0xB5, 0x62, 0x13, 0x20}, Arrays.copyOf(file, 4));
        assertEquals("1.0.6", DataManager.getInstance().getDfuVModelVersion());
        assertEquals("2.1.3", DataManager.getInstance().getDfuMModelVersion());
    }

    @Test
    public void updateDialogShowsForANewerBuild() throws Exception {
        start();
        // No check is stubbed here, so the dialog offering the newer build is the latest dialog
        // shown.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm).performClick();
        // Confirming opens the build's download address, which must end in the apk's path.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .endsWith("pgyer/CheryWatch-1.1.apk"));
    }

    @Test
    public void noUpdateDialogForTheNewestBuild() throws Exception {
        // A version code of 2 makes the installed app the newest build, so the check logs under
        // the "pgyer" tag instead of showing a dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        start();
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("pgyer").isEmpty());
        assertEquals("there is no new version", ShadowLog.getLogsForTag("pgyer").get(0).msg);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
