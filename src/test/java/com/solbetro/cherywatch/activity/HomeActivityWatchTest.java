/*
 * Runs HomeActivity against a test Watch bound as the user's device: setUp logs a user in and
 * binds the watch, each test starts Home through startHome, and tearDown closes it with stopHome,
 * which also interrupts threads running Home's numbered inner classes so they cannot reach the
 * next test. Tests act on the watch's side (steps, heart readings, sleep, leaving, advertising,
 * find-phone) and read Home's text views or DataManager.
 */
package com.solbetro.cherywatch.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.bluetooth.BluetoothLeService;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;
import com.solbetro.cherywatch.utils.PhoneRingShake;
import com.solbetro.cherywatch.utils.Preferences;
import com.solbetro.cherywatch.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home with a bound watch: connect and show it, sync the figures, reconnect from the drawer, find the phone. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityWatchTest {

    private Watch mWatch;
    private ActivityController<HomeActivity> mHome;

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13800000041", "Li");
        mWatch = TestSupport.bindWatch("chery-W1", "C0:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        stopHome(mHome);
    }

    /**
     * Closes Home and ends its sync worker (it sleeps ~16 s and would otherwise query the next
     * test's watch); the worker ends its sequence on an interrupt.
     */
    public static void stopHome(ActivityController<HomeActivity> home) {
        home.pause().stop().destroy();
        // Looks through every live thread's stack for a run frame of a numbered inner class such
        // as HomeActivity$1, skipping the test thread, and interrupts those threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (thread != Thread.currentThread() && frame.getMethodName().equals("run")
                        && frame.getClassName().matches(HomeActivity.class.getName().replace(".", "\\.") + "\\$\\d+")) {
                    thread.interrupt();
                }
            }
        }
    }

    /** Starts Home with the app's BluetoothLeService bound, as the system would bind it. */
    public static ActivityController<HomeActivity> startHome() throws Exception {
        // Bluetooth is switched on and the service bound before setup, so both are in place when
        // Home's creation runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestSupport.leService();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private String text(int id) {
        return ((TextView) mHome.get().findViewById(id)).getText().toString();
    }

    @Test
    public void connectsSyncsAndShowsTheWatch() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The two step figures add up to the 1234 asserted below.
        mWatch.steps[8] = 1200;
        mWatch.steps[9] = 34;
        mWatch.heartStart = (int) now - 600;
        // Readings start 600 s ago; the minimum asserted is 80, not 0, so zero readings must not
        // count.
        mWatch.hearts.addAll(Arrays.asList(0, 80, 150, 0, 0));
        // The night begins the evening before and is labelled with that evening's date.
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DAY_OF_MONTH, -1);
        night.set(Calendar.HOUR_OF_DAY, 23);
        night.set(Calendar.MINUTE, 10);
        int t = (int) (night.getTimeInMillis() / 1000);
        // From t + 600 to the last entry at t + 12600 is 12000 s, or 200 minutes, matching
        // transformTime(200) below, while the shown start time is t itself.
        mWatch.sleep.addAll(Arrays.asList(new int[]{t, 0}, new int[]{t + 600, 1}, new int[]{t + 4200, 2},
                new int[]{t + 11400, 1}, new int[]{t + 12600, 3}));
        mHome = startHome();
        // Waits until the connection label shows the R.string.ylj text.
        TestSupport.waitFor(() -> text(R.id.tvConnectState).equals(mHome.get().getString(R.string.ylj)));
        assertEquals("normal", DataManager.getInstance().getBleModel());

        // The sync worker sleeps ~16 s between its queries; ask the figures the way it does.
        BluetoothManager.getInstance().getStepNumber();
        BluetoothManager.getInstance().getHeartRate();
        BluetoothManager.getInstance().getSleepData();
        // The wait ends when the sleep label no longer starts with "--"; the checks after it
        // expect steps and heart figures to be shown by then.
        TestSupport.waitFor(() -> !text(R.id.tvSleepTime).startsWith("--"));
        assertEquals("1234", text(R.id.tvWalkNum));
        assertEquals("150", text(R.id.tvHeartNum));
        assertEquals("150 bmp", text(R.id.tvMaxHeartNum));
        assertEquals("80 bmp", text(R.id.tvMinHeartNum));
        assertEquals(Utils.transformTime(200, mHome.get()), text(R.id.tvSleepTime));
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(night.getTime()), text(R.id.tvSleepStartTime));
        // The step total is stored on the bound device as well; the battery value of 90 is polled
        // rather than read once.
        assertEquals(1234, DataManager.getInstance().getBindDevice().getWalkNum());
        TestSupport.waitFor(() -> DataManager.getInstance().getBindDevice().getBattery() == 90);

        // Runs 18 s of main-looper time and expects lastSyncTime to be set, then puts it back to
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(18, TimeUnit.SECONDS);
        assertTrue(Preferences.getInstacne().getValues("lastSyncTime", 0L) > 0);
        Preferences.getInstacne().setValues("lastSyncTime", 0L);
    }

    @Test
    public void reconnectsFromTheDrawerAfterADrop() throws Exception {
        mHome = startHome();
        TestSupport.waitFor(() -> BluetoothManager.getInstance().isConnectDevice());
        // The watch dropping the link must turn the label to R.string.wlj once the looper runs.
        mWatch.leave();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mHome.get().getString(R.string.wlj), text(R.id.tvConnectState));

        // With the watch advertising again, the drawer's connect_ble button must reconnect it.
        mWatch.advertise();
        mHome.get().findViewById(R.id.connect_ble).performClick();
        TestSupport.waitFor(() -> text(R.id.tvConnectState).equals(mHome.get().getString(R.string.ylj)));
        assertTrue(mWatch.isConnected());
    }

    @Test
    public void findPhoneRingsUntil30sPass() throws Exception {
        mHome = startHome();
        TestSupport.waitFor(() -> BluetoothManager.getInstance().isConnectDevice());
        Vibrator vibrator = (Vibrator) mHome.get().getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator is reported as present and the default ringtone given a 60 s length, so the
        // find-phone alert can vibrate and play.
        shadowOf(vibrator).setHasVibrator(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mHome.get(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        mWatch.findPhone();
        // The alert arrives asynchronously; the wait ends once the latest dialog has a confirm
        // view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(PhoneRingShake.isRing);

        // After 30 s of looper time without confirming, the alert closes itself and ringing and
        // vibration stop.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(PhoneRingShake.isRing);
    }
}
