package com.solbetro.cherywatch.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.TestSupport;
import com.solbetro.cherywatch.activity.EmptyActivity;
import com.solbetro.cherywatch.activity.HomeActivity;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void watchShutterTakesThePhotoOnThePageOpenedFromTheDrawer() throws Exception {
        TestSupport.server();
        DataManager.getInstance().clearMyUserInfo();
        TestSupport.login("13800000051", "Mei");
        Watch watch = new Watch("chery-W1", "C0:11:22:33:44:55");
        Device device = new Device();
        device.setDevice_type(1);
        device.setDevice_name(watch.name);
        device.setMacAddress(watch.address);
        DataManager.getInstance().saveBindDevice(device);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), service.onBind(null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> BluetoothManager.getInstance().isConnectDevice());

        View row = home.findViewById(R.id.tvTakePhoto);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Robolectric.buildActivity(EmptyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertArrayEquals(new byte[0], watch.legacy.get(0x66));
        watch.pressShutter();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.pzcg), ShadowToast.getTextOfLatestToast());
    }
}
