package com.solbetro.cherywatch.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.stubs.watch.Watch;
import com.solbetro.cherywatch.utils.CheryBleConstants;
import com.solbetro.cherywatch.utils.CheryConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    @Test
    public void connectsAndJoinsAnswersLongerThanOneNotification() {
        final List<Intent> data = new ArrayList<>();
        // Registered before the service connects, so no broadcast is missed, and kept in arrival
        // order, so the battery answer is at 0 and the steps at 1.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                data.add(intent);
            }
        }, new IntentFilter("com.bluetooth.le.ACTION_DATA_AVAILABLE"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Watch watch = new Watch("CHERY-W1", "C0:11:22:33:44:55");
        watch.steps[8] = 1200;
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.initialize();
        service.connect(watch.address);
        // Running the main looper lets the connection callbacks finish; the link mode then reads
        // "normal".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("normal", DataManager.getInstance().getBleModel());

        BluetoothGattCharacteristic write = null;
        for (BluetoothGattService gattService : service.getSupportedGattServices()) {
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                // The position in WATCH_DEVICE_CHERY decides the role: positions 1 and 3 get
                // notifications, and position 2 is written to.
                int index = CheryConstant.WATCH_DEVICE_CHERY.indexOf(characteristic.getUuid().toString());
                if (index == 1 || index == 3) {
                    service.setCharacteristicNotification(characteristic, true);
                } else if (index == 2) {
                    write = characteristic;
                }
            }
        }
        write.setValue(CheryBleConstants.getBattery());
        service.writeCharacteristic(write);
        // Both requests go through the same characteristic in order, and the looper runs only once
        // afterwards to deliver both answers.
        write.setValue(CheryBleConstants.getStepNumber(0, 0));
        service.writeCharacteristic(write);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5a", data.get(0).getStringExtra("com.bluetooth.le.EXTRA_DATA_BATTERY"));
        byte[] steps = data.get(1).getByteArrayExtra("com.bluetooth.le.EXTRA_DATA");
        // The steps answer arrives as one 133-byte array, so the pieces from separate
        // notifications were joined.
        assertEquals(133, steps.length);
        // Slot 8 sits at offsets 33 + 8 * 4 and 34 + 8 * 4, low byte first: 0xB0 + 0x04 * 256 =
        // 1200, the value set on the watch.
        assertArrayEquals(new byte[]{(byte) 0xB0, 0x04}, new byte[]{steps[33 + 8 * 4], steps[34 + 8 * 4]});
    }
}
