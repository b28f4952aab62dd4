/*
 * Drives the watch-adding flow end to end under Robolectric, with a simulated watch advertising
 * over Bluetooth LE. The first test goes from the home page through the add-device and add-ring
 * pages, picks the scanned watch, and checks that it is stored as the bound device and connected.
 * It then unbinds the watch and checks that both effects are undone. The second test opens the
 * add-ring page directly with Bluetooth off. It checks that the scan only fills the list after the
 * enable request comes back with RESULT_OK.
 */
package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ListView;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.activity.HomeActivityWatchTest;
import com.solbetro.cherywatch.bean.Device;
import com.solbetro.cherywatch.bluetooth.BluetoothLeService;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a watch: scan list, bind on the server, connect; and unbinding it again. */
@RunWith(RobolectricTestRunner.class)
public class AddRingFragmentTest {

    /** Opens the page the activity just started, as the system would. */
    private static Activity next(Activity from) {
        // Each page is its own activity, so following a navigation means taking the intent the
        // previous activity queued and starting it by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return TestSupport.open(intent).get();
    }

    @Test
    public void scanBindConnectThenUnbind() throws Exception {
        TestSupport.login("13800000042", "Li");
        Context app = RuntimeEnvironment.getApplication();
        // The BLE feature flag, the coarse-location grant and an enabled location service are set
        // before any page opens, so the scan page finds them already in place and can start
        // scanning.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(true);
        Watch watch = new Watch("chery-W2", "C0:11:22:33:44:66");
        ActivityController<HomeActivity> controller = HomeActivityWatchTest.startHome();
        HomeActivity home = controller.get();

        // gotoPager queues an activity rather than showing a fragment in place, which is why
        // next(home) follows.
        home.gotoPager(AddDeviceFragment.class, null);
        Activity addDevice = next(home);
        addDevice.findViewById(R.id.add_solbetro).performClick();
        Activity addRing = next(addDevice);
        watch.advertise();
        new Watch("other-W3", "C0:11:22:33:44:77").advertise(); // not a "chery-" name: not listed
        // Advertisements reach the list through the main looper, so it is drained before the list
        // is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) addRing.findViewById(R.id.listView);
        assertEquals(2, list.getCount()); // the header and chery-W2

        // Position 0 is the header, so position 1 is the first scanned watch; the page finishing
        // is taken as the sign that binding and connecting are done.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TestSupport.waitFor(addRing::isFinishing);
        Device device = DataManager.getInstance().getBindDevice();
        assertEquals(watch.address, device.getMacAddress());
        // A watch bound through this flow is expected to be stored with device type 1.
        assertEquals(1, device.getDevice_type());
        assertTrue(BluetoothManager.getInstance().isConnectDevice() && watch.isConnected());

        // The same home activity is reused to reach the unbind page, so the bound state carried
        // over from the steps above is what gets removed.
        home.gotoPager(UnbindFrgament.class, null);
        Activity unbind = next(home);
        unbind.findViewById(R.id.tvUnbind).performClick();
        TestSupport.waitFor(unbind::isFinishing);
        assertNull(DataManager.getInstance().getBindDevice());
        assertFalse(BluetoothManager.getInstance().isConnectDevice());
        // Stops the home activity through its controller so the test does not leave it running.
        HomeActivityWatchTest.stopHome(controller);
    }

    @Test
    public void scanStartsOnceTheUserTurnsBluetoothOn() throws Exception {
        TestSupport.login("13800000043", "Li");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // With the default adapter reported off, opening the page must first ask the user to
        // enable Bluetooth instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The service is created and initialized by hand and handed to BluetoothManager, because
        // this test skips the home activity.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.initialize();
        BluetoothManager.getInstance().setService(service);
        Watch watch = new Watch("chery-W2", "C0:11:22:33:44:66");
        Bundle args = new Bundle();
        // Opens the page directly, with key_base_bean 1 and the "chery-" prefix that the listed
        // watch names carry.
        args.putInt("key_base_bean", 1);
        args.putString("deviceType", "chery-");
        Activity addRing = TestSupport.open(AddRingFragment.class, args).get();

        Intent enable = shadowOf(addRing).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is switched on before the result is delivered, so the page's RESULT_OK
        // handling finds Bluetooth enabled when it starts the scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(addRing).receiveResult(enable, Activity.RESULT_OK, null);
        watch.advertise();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two rows again: the header and the one advertised watch.
        assertEquals(2, ((ListView) addRing.findViewById(R.id.listView)).getCount());
    }
}
