// Stand-in for the type 1 watch (a device), for tests under Robolectric's Bluetooth shadows; see the class comment.
package com.solbetro.cherywatch.stubs.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.solbetro.cherywatch.utils.CheryConstant;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import static com.solbetro.cherywatch.utils.CheryBleConstants.checksum;
import static com.solbetro.cherywatch.utils.CheryBleConstants.frame;
import static com.solbetro.cherywatch.utils.CheryBleConstants.frameLength;
import static com.solbetro.cherywatch.utils.CheryBleConstants.putU16;
import static com.solbetro.cherywatch.utils.CheryBleConstants.putU32;
import static com.solbetro.cherywatch.utils.CheryBleConstants.u16;
import static com.solbetro.cherywatch.utils.CheryBleConstants.u32;

/**
 * Stand-in for the type 1 (Chery) watch, a plain device for tests under Robolectric's Bluetooth
 * shadows. It advertises with a name and address, accepts GATT connections to that address,
 * offers the characteristics of CheryConstant.WATCH_DEVICE_CHERY, reads each frame the app writes
 * as CheryBleConstants lays it out, keeps what it is set to, and answers queries from its own state
 * in pieces of 20 bytes. Its answers are posted to the main looper, so a test idles the looper to
 * receive them. The DFU boot loader (address + 1) is not stood in.
 */
public class Watch {

    public final String name;
    public final String address;
    public int battery = 90;
    public String version = "V1.0.3";
    /** Today by hour, from midnight. */
    public final int[] steps = new int[24];
    public final int[] metres = new int[24];
    public int restingCalories;
    public int activeCalories;
    /** Heart rate slots of 2 minutes from heartStart (Unix seconds); 0 = no reading. */
    public int heartStart;
    public final List<Integer> hearts = new ArrayList<>();
    /** Sleep records of the last night: {Unix seconds, state 0 fell asleep, 1 light, 2 deep, 3 awake}. */
    public final List<int[]> sleep = new ArrayList<>();
    /** Points of the last track: {Unix seconds, latitude x 1000000, longitude x 1000000}. */
    public final List<int[]> track = new ArrayList<>();
    /** Last value the app set, by command << 8 | key: 0x0204 time, 0x0303 weather, 0x0408 sedentary... */
    public final HashMap<Integer, byte[]> set = new HashMap<>();
    /** Arguments of BluetoothManager's FE EA 10 frames by command: 0x16 step target, 0x68 sport... */
    public final HashMap<Integer, byte[]> legacy = new HashMap<>();
    /** The GPS assistance file as the app sent it, and the length and MD5 it announced. */
    public ByteArrayOutputStream file;
    public int fileLength;
    public byte[] fileMd5;

    private boolean mInRange = true;
    private final BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;
    private final BluetoothGattCharacteristic[] mCharacteristics;
    private final HashSet<UUID> mNotifying = new HashSet<>();
    private byte[] mReceived = new byte[0];
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Watch(String name, String address) {
        this.name = name;
        this.address = address;
        set.put(0x0404, new byte[41]);
        set.put(0x0407, new byte[]{0, 0, (byte) 150});
        set.put(0x0408, new byte[]{0});
        set.put(0x0409, new byte[]{1, 0, 0, 24, 0});
        set.put(0x0412, new byte[69]);
        set.put(0x0413, new byte[]{0, 9, 0, 23, 0, 2, 30});
        set.put(0x0418, new byte[]{0});
        List<String> uuids = CheryConstant.WATCH_DEVICE_CHERY;
        int[] properties = {BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PROPERTY_READ};
        mCharacteristics = new BluetoothGattCharacteristic[uuids.size()];
        for (int i = 0; i < uuids.size(); i++) {
            mCharacteristics[i] = new BluetoothGattCharacteristic(UUID.fromString(uuids.get(i)), properties[i],
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (properties[i] == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                mCharacteristics[i].addDescriptor(new BluetoothGattDescriptor(
                        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            }
        }
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice device = Shadow.extract(mDevice);
        device.setName(name);
        device.setGattConnectionInterceptor(this::accept);
    }

    /**
     * Comes into range and shows itself to every running LE scan.
     */
    public void advertise() {
        mInRange = true;
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09;
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, record, 2, name.length());
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(adapter.getLeScanCallbacks())) {
            callback.onLeScan(mDevice, -60, record);
        }
    }

    /**
     * Goes out of range: the link drops and connections are refused until advertise().
     */
    public void leave() {
        mInRange = false;
        if (mGatt != null) {
            ((ShadowBluetoothGatt) Shadow.extract(mGatt)).notifyDisconnection(address);
            mGatt = null;
        }
    }

    public boolean isConnected() {
        return mGatt != null;
    }

    /** The find-phone button: event 01 01 01. */
    public void findPhone() {
        send(1, new byte[]{1, 1, 1});
    }

    /** The camera shutter on the watch's camera screen: event 01 01 02. */
    public void pressShutter() {
        send(1, new byte[]{1, 1, 2});
    }

    private void accept(BluetoothGatt gatt) {
        if (!mInRange) {
            return;
        }
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        mApp = shadow.getGattCallback();
        shadow.setGattCallback(new Link(mApp));
        BluetoothGattService watch = new BluetoothGattService(UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < 4; i++) {
            watch.addCharacteristic(mCharacteristics[i]);
            shadow.allowCharacteristicNotification(mCharacteristics[i]);
        }
        BluetoothGattService other = new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 4; i < mCharacteristics.length; i++) {
            other.addCharacteristic(mCharacteristics[i]);
        }
        shadow.addDiscoverableService(watch);
        shadow.addDiscoverableService(other);
        int total = 0;
        for (int i = 0; i < 24; i++) {
            total += steps[i];
        }
        byte[] stepValue = new byte[4];
        putU32(stepValue, 0, total);
        mCharacteristics[0].setValue(stepValue);
        mCharacteristics[4].setValue(new byte[]{(byte) battery});
        mCharacteristics[5].setValue(version.getBytes(StandardCharsets.US_ASCII));
        mHandler.post(() -> {
            mGatt = gatt;
            mNotifying.clear();
            mReceived = new byte[0];
            shadow.notifyConnection(address);
        });
    }

    /**
     * Stands between the shadow and the app's callback to see what the app writes.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback mApp;

        Link(BluetoothGattCallback app) {
            mApp = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED && gatt == mGatt) {
                mGatt = null;
            }
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            received(characteristic.getValue());
            mApp.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                mNotifying.add(descriptor.getCharacteristic().getUuid());
            } else {
                mNotifying.remove(descriptor.getCharacteristic().getUuid());
            }
            mApp.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            mApp.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mApp.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    private synchronized void received(byte[] piece) {
        byte[] data = Arrays.copyOf(mReceived, mReceived.length + piece.length);
        System.arraycopy(piece, 0, data, mReceived.length, piece.length);
        while (data.length > 0 && frameLength(data) <= data.length) {
            handle(Arrays.copyOf(data, frameLength(data)));
            data = Arrays.copyOfRange(data, frameLength(data), data.length);
        }
        mReceived = data;
    }

    private void handle(byte[] frame) {
        if (frame[0] == (byte) 0xFE) {
            legacy.put(frame[4] & 0xFF, Arrays.copyOfRange(frame, 5, frame.length));
            return;
        }
        if (frame[0] != (byte) 0xAB || frame.length < 11 || u16(frame, 4) != checksum(frame, 6, frame.length)) {
            return;
        }
        int command = frame[6] & 0xFF;
        int key = frame[8] & 0xFF;
        byte[] value = Arrays.copyOfRange(frame, 11, 11 + u16(frame, 9));
        if (command == 0x02 && key == 0x01) {
            send(1, frame(0x02, 0x01, new byte[]{(byte) battery}));
        } else if (command == 0x02 && key == 0x02) {
            send(1, frame(0x02, 0x02, version.getBytes(StandardCharsets.US_ASCII)));
        } else if (command == 0x02 && key == 0x05) {
            send(1, frame(0x02, 0x05, new byte[]{0}));
        } else if (command == 0x04 && value.length == 0) {
            if (set.containsKey(0x0400 | key)) {
                send(1, frame(0x04, key, set.get(0x0400 | key)));
            }
        } else if (command == 0x05) {
            file(key, value);
        } else if (command == 0x06) {
            data(key, Arrays.copyOf(value, 4));
        } else {
            set.put(command << 8 | key, value);
        }
    }

    private void file(int key, byte[] value) {
        if (key == 0x01) {
            fileLength = u32(value, 0);
            fileMd5 = Arrays.copyOfRange(value, 4, 20);
            file = new ByteArrayOutputStream();
            set.put(0x0501, value);
            send(1, frame(0x05, 0x01, new byte[]{0}));
        } else if (key == 0x02 && file != null) {
            file.write(value, 0, Math.min(value.length, fileLength - file.size()));
            send(1, frame(0x05, 0x02, new byte[]{0}));
        } else if (key == 0x03) {
            byte[] info = new byte[9];
            info[0] = (byte) (file != null && file.size() == fileLength ? 1 : 0);
            putU32(info, 1, fileLength);
            System.arraycopy(set.containsKey(0x0501) ? set.get(0x0501) : new byte[24], 20, info, 5, 4);
            send(1, frame(0x05, 0x03, info));
        }
    }

    private void data(int kind, byte[] version) {
        byte[] body;
        int segmentLength = 0;
        int status = 0x52;
        if (kind == 0x05) {
            body = new byte[116];
            putU32(body, 0, (int) (todayStart() / 1000));
            putU32(body, 12, restingCalories);
            for (int i = 0; i < 24; i++) {
                putU16(body, 16 + i * 4, steps[i]);
                putU16(body, 18 + i * 4, metres[i]);
            }
            putU32(body, 112, activeCalories);
        } else if (kind == 0x02) {
            body = new byte[8 + hearts.size()];
            putU32(body, 0, heartStart);
            putU16(body, 4, 120);
            putU16(body, 6, hearts.size());
            for (int i = 0; i < hearts.size(); i++) {
                body[8 + i] = (byte) (int) hearts.get(i);
            }
        } else if (kind == 0x03) {
            body = new byte[8 + sleep.size() * 8];
            segmentLength = body.length;
            putU32(body, 0, sleep.isEmpty() ? 0 : sleep.get(0)[0]);
            putU16(body, 4, sleep.size());
            for (int i = 0; i < sleep.size(); i++) {
                putU32(body, 8 + i * 8, sleep.get(i)[0]);
                putU32(body, 12 + i * 8, sleep.get(i)[1]);
            }
        } else if (kind == 0x01) {
            // The track's data version is the time of its first point.
            byte[] trackVersion = new byte[4];
            putU32(trackVersion, 0, track.isEmpty() ? 0 : track.get(0)[0]);
            body = new byte[0];
            if (!Arrays.equals(version, trackVersion)) {
                status = 0x53;
            } else {
                body = new byte[track.size() * 24];
                for (int i = 0; i < track.size(); i++) {
                    putU32(body, i * 24, track.get(i)[0]);
                    putU32(body, i * 24 + 12, track.get(i)[1]);
                    putU32(body, i * 24 + 16, track.get(i)[2]);
                }
            }
            version = trackVersion;
        } else {
            return;
        }
        byte[] frame = new byte[17 + body.length];
        frame[0] = 0x03;
        frame[2] = (byte) kind;
        putU16(frame, 3, frame.length);
        System.arraycopy(version, 0, frame, 5, 4);
        frame[9] = (byte) status;
        putU16(frame, 13, segmentLength);
        putU16(frame, 15, segmentLength == 0 ? 0 : 1);
        System.arraycopy(body, 0, frame, 17, body.length);
        send(3, frame);
    }

    private static long todayStart() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Notifies the frame on characteristic [index] in pieces of 20 bytes, if the app enabled it.
     */
    private void send(final int index, final byte[] frame) {
        mHandler.post(() -> {
            BluetoothGattCharacteristic characteristic = mCharacteristics[index];
            if (mGatt == null || !mNotifying.contains(characteristic.getUuid())) {
                return;
            }
            for (int i = 0; i < frame.length; i += 20) {
                byte[] piece = Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length));
                characteristic.setValue(piece);
                mApp.onCharacteristicChanged(mGatt, characteristic, piece);
            }
        });
    }
}
