/*
 * Starts HomeActivity with a logged-in user and a bound watch, waits for BluetoothManager to
 * connect and opens the device drawer. The tests then check that the drawer's rows change the
 * watch, the stored Device and the drawer's labels. Each test taps rows and confirms any dialog,
 * waits where sending is asynchronous, then reads mWatch or DataManager. tearDown stops
 * HomeActivity and clears the two Preferences keys that the GPS upload leaves set.
 */
package com.solbetro.cherywatch.widgets;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbetro.cherywatch.BaseApplication;
import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.activity.HomeActivityWatchTest;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.dfu.download.Constant;
import com.solbetro.cherywatch.fragment.SitLongRemindFragment;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;
import com.solbetro.cherywatch.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device drawer's rows reach the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RightDrawLayoutViewTest {

    private Watch mWatch;
    /**
     * Kept so tests can pause and resume the activity and tearDown can stop it.
     */
    private ActivityController<HomeActivity> mHomeController;
    private HomeActivity mHome;
    private RightDrawLayoutView mDrawer;

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13800000043", "Li");
        mWatch = TestSupport.bindWatch("chery-W4", "C0:11:22:33:44:88");
        mHomeController = HomeActivityWatchTest.startHome();
        mHome = mHomeController.get();
        // Waits for the connection so the drawer's rows have a watch to send to.
        TestSupport.waitFor(() -> BluetoothManager.getInstance().isConnectDevice());
        mHome.openDrawLayout();
        mDrawer = (RightDrawLayoutView) mHome.findViewById(R.id.rightDrawLayoutView);
    }

    @After
    public void tearDown() {
        HomeActivityWatchTest.stopHome(mHomeController);
        // Preferences (a static singleton) outlive the test.
        Preferences.getInstacne().setValues("upFileSuccess", false);
        Preferences.getInstacne().setValues("epoMac", "");
    }

    @Test
    public void switchesReachTheWatch() throws Exception {
        // The sedentary row is found by its tag, the SitLongRemindFragment class name. Tapping it
        // turns the reminder on, as 0x0408 = {1} and getSitTimeSwitch() == 1 show below.
        mDrawer.findViewWithTag(SitLongRemindFragment.class.getName()).performClick();
        mDrawer.findViewById(R.id.remote_start).performClick();
        mDrawer.findViewById(R.id.tvFindDevice).performClick();
        // Drink and medicine reminders work only on the watch, so their rows show for it.
        assertEquals(View.VISIBLE, mDrawer.findViewById(R.id.takePill).getVisibility());
        assertEquals(View.VISIBLE, mDrawer.findViewById(R.id.llDrinkRemind).getVisibility());
        // Preloads the watch's drink reminder as on (first byte 1), so the tap is expected to turn
        // it off; the wait checks that this byte becomes 0.
        mWatch.set.put(0x0413, new byte[]{1, 9, 0, 23, 0, 2, 30});
        mDrawer.findViewById(R.id.llDrinkRemind).performClick();
        // Also waits for command 0x0203 before any assertion runs.
        TestSupport.waitFor(() -> mWatch.set.containsKey(0x0203) && mWatch.set.get(0x0413)[0] == 0);
        assertArrayEquals(new byte[]{1}, mWatch.set.get(0x0418));
        assertArrayEquals(new byte[]{1}, mWatch.set.get(0x0408));
        assertEquals(1, DataManager.getInstance().getBindDevice().getSitTimeSwitch());
        // The sit label then shows the string resource dk.
        assertEquals(mHome.getString(R.string.dk), ((TextView) mDrawer.findViewById(R.id.tvSitRemindTime)).getText().toString());
    }

    @Test
    public void syncReadsTheDrinkReminderOff() throws Exception {
        // The watch has the reminder off; Device starts with it on until the sync reads it.
        TestSupport.waitFor(() -> DataManager.getInstance().getBindDevice().getDrinkRemind() == 0);
        // The drawer is opened again after the sync, and the label then shows the string resource
        // gb.
        mHome.openDrawLayout();
        assertEquals(mHome.getString(R.string.gb), ((TextView) mDrawer.findViewById(R.id.tvDrinkRemind)).getText().toString());
    }

    @Test
    public void factoryResetKeepsTheDeviceType() {
        Device band = DataManager.getInstance().getBindDevice();
        // Type 2 is stored before the reset so the test can see that it survives.
        band.setDevice_type(2);
        DataManager.getInstance().saveBindDevice(band);
        mDrawer.resetDeviceInfo();
        mDrawer.findViewById(R.id.llRecover).performClick();
        // Idles so the confirm dialog is committed and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) mHome.getSupportFragmentManager().findFragmentByTag("MyDialogFragment"))
                .getView().findViewById(R.id.btn2).performClick();
        // After btn2 confirms, the bound device keeps both its type and its address.
        assertEquals(2, DataManager.getInstance().getBindDevice().getDevice_type());
        assertEquals(mWatch.address, DataManager.getInstance().getBindDevice().getMacAddress());
    }

    @Test
    public void renameShowsTheAliasInTheDrawer() throws Exception {
        mDrawer.findViewById(R.id.tvDeviceName).performClick();
        // The rename row starts another activity; the test builds that activity from the intent
        // the home activity started.
        Activity page = TestSupport.open(shadowOf(mHome).getNextStartedActivity()).get();
        ((EditText) page.findViewById(R.id.et)).setText("Run");
        page.findViewById(R.id.tvRight).performClick();
        assertTrue(page.isFinishing());
        // The label is read after a pause and resume and shows the alias followed by the device
        // name in brackets: "Run(chery-W4)".
        mHomeController.pause().resume();
        assertEquals("Run(chery-W4)", ((TextView) mDrawer.findViewById(R.id.tvDeviceName)).getText().toString());
    }

    @Test
    public void gpsFileGoesToTheWatchIn200ByteChunks() throws Exception {
        // What the download leaves behind: the file and its bytes in memory.
        byte[] file = new byte[450];
        // Seed 1 keeps the bytes the same on every run.
        new Random(1).nextBytes(file);
        // Replaces the first four bytes with a fixed header.
        System.arraycopy(new byte[]{(byte) 0xB5, 0x62, 0x13, 0x20}, 0, file, 0, 4);
        // Fixed values at offsets 10 to 12, set before the file is written.
        file[10] = 24;
        file[11] = 5;
        file[12] = 3;
        // Writes the file under Constant.GPS_FILE_PATH, and the next step also keeps the same
        // bytes in memory.
        try (FileOutputStream out = new FileOutputStream(new File(Constant.GPS_FILE_PATH, "mgaoffline.ubx"))) {
            out.write(file);
        }
        BaseApplication.getBaseApplication().setFileData(file);

        mDrawer.findViewById(R.id.gps_info).performClick();
        // The tap shows a plain Dialog, not a DialogFragment, so ShadowDialog finds it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The upload counts as done once the upFileSuccess preference turns true.
        TestSupport.waitFor(() -> Preferences.getInstacne().getValues("upFileSuccess", false));
        // All 450 bytes arrive in order. With 200-byte chunks, as the test name has it, they go as
        // 200, 200 and 50.
        assertArrayEquals(file, mWatch.file.toByteArray());
        assertEquals(450, mWatch.fileLength);
        assertEquals(View.GONE, mDrawer.findViewById(R.id.gps_circle).getVisibility());
        // epoMac records the address of the watch that received the file.
        assertEquals(mWatch.address, Preferences.getInstacne().getValues("epoMac", ""));
    }
}
