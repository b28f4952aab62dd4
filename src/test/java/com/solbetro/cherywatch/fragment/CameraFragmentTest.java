/*
 * Checks the remote shutter: a logged-in user with a bound watch opens the camera page from the
 * home drawer, and a shutter press on the simulated watch makes the page take a photo. A camera
 * and the camera and storage permissions are set up first. The test waits for the Bluetooth
 * connection before using the drawer row, and expects the success toast after the looper runs.
 */
package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.HomeActivity;
import com.solbetro.cherywatch.activity.HomeActivityWatchTest;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.stubs.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void watchShutterTakesThePhotoOnThePageOpenedFromTheDrawer() throws Exception {
        TestSupport.login("13800000051", "Mei");
        // Binds the simulated watch before home starts, so home connects to it on its own.
        Watch watch = TestSupport.bindWatch("chery-W1", "C0:11:22:33:44:55");
        // Registers camera 0 so the page has a camera to open under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = HomeActivityWatchTest.startHome().get();
        // The row is checked only after the connection is up, as it is expected to be visible once
        // the watch is connected.
        TestSupport.waitFor(() -> BluetoothManager.getInstance().isConnectDevice());

        View row = home.findViewById(R.id.tvTakePhoto);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        TestSupport.open(shadowOf(home).getNextStartedActivity());
        // Once the camera page is open, the watch should have recorded an empty payload under
        // 0x66.
        assertArrayEquals(new byte[0], watch.legacy.get(0x66));
        watch.pressShutter();
        // The shutter notification is handled on the main looper, so it is drained before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.pzcg), ShadowToast.getTextOfLatestToast());
    }
}
