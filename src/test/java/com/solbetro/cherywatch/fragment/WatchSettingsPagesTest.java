/*
 * Sets up a connected watch, drives four settings pages and the weather sender, and checks the
 * bytes that reach the watch. connectWatch resets state, binds a watch record, creates and
 * initializes BluetoothLeService, hands it to BluetoothManager, connects and runs service
 * discovery. It idles the main looper after connecting and after discovery so that posted work
 * runs. The static helpers open a page in EmptyActivity, find its fragment, tap a row to get its
 * dialog and set a time picker. Assertions read mWatch.set and mWatch.legacy by command number.
 */
package com.solbetro.cherywatch.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.BaseActivity;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.bean.CurrentWeatherBean;
import com.solbetro.cherywatch.bean.WeatherBean;
import com.solbetro.cherywatch.bluetooth.BluetoothLeService;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;
import com.solbetro.cherywatch.widgets.wheelview.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sedentary, medicine, watch-face and heart-alert pages, each sending its setting to the watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsPagesTest {

    /**
     * Watch returned by connectWatch; its set and legacy maps are read by command number in the
     * assertions.
     */
    private Watch mWatch;

    /** A bound watch, connected as HomeActivity does once BluetoothLeService is bound and services are found. */
    static Watch connectWatch() throws Exception {
        TestSupport.reset();
        Watch watch = TestSupport.bindWatch("chery-W1", "C0:11:22:33:44:55");
        // Built through Robolectric and initialized before BluetoothManager gets it and connects.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.initialize();
        BluetoothManager.getInstance().setService(service);
        BluetoothManager.getInstance().connectDevice(watch.address);
        // Runs the connection work posted to the main looper before discovery is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothManager.getInstance().displayGattServices(1);
        // Idles again so work posted by discovery runs before the test sends anything.
        shadowOf(Looper.getMainLooper()).idle();
        return watch;
    }

    /** Opens a page in EmptyActivity, as a tagged drawer row does. */
    static ActivityController<EmptyActivity> open(Class<?> page, Intent extras) {
        // Copies the given intent and adds the page's class name under BaseActivity.FRAGMENT_NAME.
        Intent intent = new Intent(extras).putExtra(BaseActivity.FRAGMENT_NAME, page.getName());
        return TestSupport.open(intent);
    }

    static Fragment page(ActivityController<EmptyActivity> controller) {
        // Takes the first fragment in the activity's manager, so it relies on the page being the
        // only one added.
        return controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps a row of the page and returns the dialog it shows. */
    static View dialog(Fragment page, int row) {
        page.getView().findViewById(row).performClick();
        // The click commits a DialogFragment; idling runs that commit so findFragmentByTag can
        // find it under "MyDialogFragment" in the page's child manager.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("MyDialogFragment")).getView();
    }

    static void pickTime(Fragment page, int row, int hour, int minute) {
        View dialog = dialog(page, row);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentMinute(minute);
        // OK confirms the time, and idling lets the page handle it before the next step.
        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        mWatch = connectWatch();
    }

    @Test
    public void sedentaryPageSendsSwitchAndWindow() {
        ActivityController<EmptyActivity> controller = open(SitLongRemindFragment.class, new Intent());
        Fragment page = page(controller);
        // Turns the sedentary reminder on, checked below as 0x0408 = {1}.
        page.getView().findViewById(R.id.ivSwitch).performClick();
        View wheel = dialog(page, R.id.ll1);
        ((WheelView) wheel.findViewById(R.id.wheelview)).setCurrentItem(35);
        wheel.findViewById(R.id.btnOk).performClick();
        pickTime(page, R.id.ll2, 9, 0);
        pickTime(page, R.id.ll3, 18, 30);
        // The assertions come after the pause, so the sit time and the window are expected to be
        // stored and sent by then.
        controller.pause();

        assertEquals(45, DataManager.getInstance().getBindDevice().getSitTime());
        assertArrayEquals(new byte[]{1}, mWatch.set.get(0x0408));
        // Legacy command 0x73 carries start hour, start minute, end hour and end minute in that
        // order: 9:00 to 18:30 gives {9, 0, 18, 30}.
        assertArrayEquals(new byte[]{9, 0, 18, 30}, mWatch.legacy.get(0x73));
    }

    @Test
    public void medicinePageSendsNamesAndTimesWithTheSwitch() {
        Fragment page = page(open(TakePillRemindFragment.class, new Intent()));
        View name = dialog(page, R.id.one_pill);
        ((EditText) name.findViewById(R.id.etLabel)).setText("Aspirin");
        name.findViewById(R.id.btnOk).performClick();
        pickTime(page, R.id.one_pill_start, 8, 15);
        // Turning the switch on sends the name and the time along with it.
        page.getView().findViewById(R.id.ivSwitch).performClick();

        byte[] pills = mWatch.set.get(0x0412);
        // Byte 0 is the switch, and bytes 1 and 2 hold the start as minutes since midnight, low
        // byte first: 8:15 is 495, which is 0x01EF, so the bytes are 0xEF and 0x01.
        assertEquals(1, pills[0]);
        assertEquals(8 * 60 + 15, (pills[1] & 0xFF) | (pills[2] & 0xFF) << 8);
        // The name starts at byte 3; bytes 3 to 9 are seven bytes, exactly the length of
        // "Aspirin".
        assertEquals("Aspirin", new String(Arrays.copyOfRange(pills, 3, 10)));

        // An edit after the switch reaches the watch by the send button.
        pickTime(page, R.id.one_pill_start, 9, 30);
        // Send pushes the edited time; 9:30 becomes 570 in the same two bytes.
        page.getView().findViewById(R.id.send).performClick();
        pills = mWatch.set.get(0x0412);
        assertEquals(9 * 60 + 30, (pills[1] & 0xFF) | (pills[2] & 0xFF) << 8);
    }

    @Test
    public void nextDaysWeatherReachesTheWatchWithFrostAsOneByte() throws Exception {
        ArrayList<WeatherBean> days = new ArrayList<>();
        // Three days of minimum and maximum temperatures as strings, with minimums below zero on
        // the first two days.
        for (String[] day : new String[][]{{"-3", "5"}, {"-1", "4"}, {"2", "9"}}) {
            WeatherBean weather = new WeatherBean();
            weather.setTmp_min(day[0]);
            weather.setTmp_max(day[1]);
            days.add(weather);
        }
        // Sending is asynchronous, hence the wait for legacy command 0x42.
        BluetoothManager.getInstance().setNextDayWeather(days, new CurrentWeatherBean());
        TestSupport.waitFor(() -> mWatch.legacy.containsKey(0x42));
        byte[] sent = mWatch.legacy.get(0x42);
        // Three bytes per day. The second and third byte of each day are the minimum and maximum
        // as signed bytes, so -3 fits in one byte as 0xFD. The first byte of each day is not
        // checked.
        assertEquals(9, sent.length);
        assertArrayEquals(new byte[]{(byte) -3, 5, (byte) -1, 4, 2, 9}, new byte[]{sent[1], sent[2], sent[4], sent[5], sent[7], sent[8]});
    }

    @Test
    public void watchFacePageSendsTheTappedStyle() {
        Fragment page = page(open(SelectWatchStyleFragment.class, new Intent()));
        // Tapping the third image selects style 3, which is stored as the display mode and sent as
        // 0x040A = {3}.
        page.getView().findViewById(R.id.iv3).performClick();

        assertEquals(3, DataManager.getInstance().getBindDevice().getDisplayMode());
        assertArrayEquals(new byte[]{3}, mWatch.set.get(0x040A));
    }

    @Test
    public void heartAlertPageSendsSwitchAndMaximum() {
        Fragment page = page(open(HeartMeasureFragment.class, new Intent()));
        page.getView().findViewById(R.id.ivSwitch).performClick();

        // The payload is two bytes of 1, then the sport target's maximum-heart value cast to one
        // byte.
        assertArrayEquals(new byte[]{1, 1, (byte) DataManager.getInstance().getSportTarget().getSportMaxHeartRemind()},
                mWatch.set.get(0x0407));
    }
}
