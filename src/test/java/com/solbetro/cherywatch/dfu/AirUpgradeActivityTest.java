package com.solbetro.cherywatch.dfu;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.dfu.download.Constant;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firmware update: from the drawer to the download, the DFU start and its end. */
@RunWith(RobolectricTestRunner.class)
public class AirUpgradeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13800000008", "Li");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Sent through LocalBroadcastManager with the DFU address, which is the watch's address plus
     * one in its last byte.
     */
    private static void dfuBroadcast(String action, String extra, int value) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, "C0:11:22:33:44:56").putExtra(extra, value));
    }

    /**
     * The dialog is added after the click, so this waits for the "MyDialogFragment" tag before
     * returning it.
     */
    private static DialogFragment dialog(AirUpgradeActivity activity) throws Exception {
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MyDialogFragment") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
    }

    @Test
    public void drawerOpensFirmwarePageThenDownloadsUpgradesAndReturnsToNormal() throws Exception {
        Watch watch = TestSupport.bindWatch("EXCEED-W1", "C0:11:22:33:44:55");
        TestSupport.leService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The server's "XT" version is stored and the watch's version reaches the drawer.
        TestSupport.waitFor(() -> watch.version.equals(((TextView) home.findViewById(R.id.tvVersion)).getText().toString())
                && !DataManager.getInstance().getDfuMModelVersion().isEmpty());
        // The version row passes the server's version and the watch's version to the firmware
        // page.
        home.findViewById(R.id.llVersion).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AirUpgradeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2.1.3", intent.getStringExtra("serviceVersion"));
        assertEquals(watch.version, intent.getStringExtra("currentVersion"));
        AirUpgradeActivity activity = Robolectric.buildActivity(AirUpgradeActivity.class, intent).setup().get();

        activity.findViewById(R.id.download_file).performClick();
        ProgressBar downPro = activity.findViewById(R.id.down_pro);
        // The download is complete when the bar reaches its maximum, and the zip named after the
        // server version is then non-empty.
        TestSupport.waitFor(() -> downPro.getProgress() == downPro.getMax());
        assertTrue(new File(Constant.FILE_PATH, "2.1.3.zip").length() > 0);

        activity.findViewById(R.id.airUpgradeTv).performClick();
        dialog(activity).getView().findViewById(R.id.confirm).performClick();
        // The watch accepts enterDfu, restarts into its boot loader (the app link drops) and DFU starts on MAC + 1.
        Intent[] dfu = new Intent[1];
        // Only a started service of the DfuService class counts; the array cell lets the lambda
        // keep the intent it found.
        TestSupport.waitFor(() -> (dfu[0] = shadowOf(app).getNextStartedService()) != null
                && DfuService.class.getName().equals(dfu[0].getComponent().getClassName()));
        assertEquals("dfu", DataManager.getInstance().getBleModel());
        assertEquals("C0:11:22:33:44:56", dfu[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The watch leaves so that the device is gone during DFU, as after its restart.
        watch.leave();

        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.EXTRA_DATA, 40);
        TestSupport.waitFor(() -> ((ProgressBar) activity.findViewById(R.id.proBar)).getProgress() == 40);
        // The watch advertises again before completion is sent, so that confirming the end can
        // reconnect the normal link.
        watch.advertise();
        dfuBroadcast(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED);
        dialog(activity).getView().findViewById(R.id.confirm).performClick();
        // Confirming the end dialog sets the mode back to "normal"; the test then waits for the
        // reconnection and for the page to close.
        assertEquals("normal", DataManager.getInstance().getBleModel());
        TestSupport.waitFor(() -> BluetoothManager.getInstance().isConnectDevice());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUpgradeReturnsToNormalMode() {
        // The page is started directly while in DFU mode, with no download; a disconnect error
        // must still restore "normal" and finish the page.
        DataManager.getInstance().setBleModel("dfu");
        Intent intent = new Intent(app, AirUpgradeActivity.class).putExtra("macAddress", "C0:11:22:33:44:55")
                .putExtra("serviceVersion", "1.0.6").putExtra("currentVersion", "V1.0.3");
        AirUpgradeActivity activity = Robolectric.buildActivity(AirUpgradeActivity.class, intent).setup().get();
        dfuBroadcast(DfuBaseService.BROADCAST_ERROR, DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("normal", DataManager.getInstance().getBleModel());
        assertTrue(activity.isFinishing());
    }
}
