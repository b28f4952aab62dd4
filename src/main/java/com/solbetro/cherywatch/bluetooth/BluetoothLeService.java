/*
 * A client binds, calls initialize and then connect. The GATT callback then sets the connected
 * flag, broadcasts the connection and starts service discovery, whose success is broadcast next.
 * Reads, chunked writes and descriptor writes all pass through queue and nextGattOperation, and
 * each completion callback clears the busy flag so the next one starts. Notified pieces wait in
 * mFrames until a frame is whole and then go to broadcastFrame. Each callback first checks that
 * its gatt is still the current one, and close resets all of this state.
 */
package com.solbetro.cherywatch.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.utils.CheryBleConstants;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT link to the bound watch for HomeActivity and BluetoothManager, and reports it
 * through the com.bluetooth.le.* broadcasts. GATT operations run one at a time from a queue;
 * writes go out in pieces of 20 bytes and notified pieces are joined back into whole frames
 * (CheryBleConstants.frameLength) before they are handed on.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";
    /**
     * Standard Client Characteristic Configuration descriptor; writing it tells the watch to start
     * or stop sending notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The default BLE payload, an MTU of 23 less its 3-byte header; no larger MTU is requested in
     * this class.
     */
    private static final int WRITE_SIZE = 20;

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set true only by the connected callback and cleared only by close.
     */
    private boolean mConnected;
    // Pending GATT operations: {characteristic, bytes to write} or {descriptor, bytes}.
    private final LinkedList<Object[]> mGattQueue = new LinkedList<>();
    /**
     * True while one operation awaits its callback; Android's BluetoothGatt refuses a second
     * operation started before the first completes.
     */
    private boolean mGattBusy;
    // Pieces of a frame not yet complete, per notifying characteristic.
    private final HashMap<UUID, byte[]> mFrames = new HashMap<>();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Ties the link to the binding: once the last client unbinds, the watch is disconnected
        // and the queue cleared.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must run before connect. When the Bluetooth service or adapter is missing it returns false,
     * and connect then returns false as well.
     */
    public boolean initialize() {
        android.bluetooth.BluetoothManager bluetoothManager =
                (android.bluetooth.BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /**
     * Starts a connection to the address; a pending attempt is dropped first. Does nothing while
     * connected.
     */
    public synchronized boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (mConnected) {
            return true;
        }
        // An earlier attempt is closed first, so its late callbacks fail the gatt check and are
        // ignored. autoConnect false makes this a direct attempt, and true only means the attempt
        // started.
        close();
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public synchronized void close() {
        BluetoothGatt gatt = mBluetoothGatt;
        // Cleared first: a closed link reports nothing more.
        mBluetoothGatt = null;
        mConnected = false;
        // Unsent pieces of a half-written frame are dropped, so after a new connect the whole
        // frame must be written again.
        mGattQueue.clear();
        mGattBusy = false;
        mFrames.clear();
        if (gatt != null) {
            // Closing from outside sends no ACTION_GATT_DISCONNECTED: mBluetoothGatt is already
            // null, so the disconnect callback for this gatt is ignored.
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * The firmware goes over DfuService's own link; this drops the app's link to the watch.
     */
    public void closeDfu() {
        close();
    }

    public boolean isConnect() {
        return mConnected;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        BluetoothGatt gatt = mBluetoothGatt;
        return gatt == null ? null : gatt.getServices();
    }

    /**
     * The characteristic must already hold the full value. A 45-byte value becomes pieces of 20,
     * 20 and 5 bytes, queued in order, while an empty one queues nothing. Each piece is set into
     * the same characteristic as it is sent, so afterwards it holds only the last piece.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        for (int i = 0; i < value.length; i += WRITE_SIZE) {
            queue(characteristic, Arrays.copyOfRange(value, i, Math.min(i + WRITE_SIZE, value.length)));
        }
    }

    /**
     * A null value marks a read in the queue; writes never queue null because each of their pieces
     * is a copy.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        queue(characteristic, null);
    }

    /**
     * The local flag takes effect at once, but the watch notifies only after the queued CCCD
     * write. Without that descriptor, only the local flag changes.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            queue(descriptor, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
    }

    private synchronized void queue(Object target, byte[] value) {
        mGattQueue.add(new Object[]{target, value});
        nextGattOperation();
    }

    /**
     * Starts queued operations until one is under way; its callback calls this again.
     */
    private synchronized void nextGattOperation() {
        // The loop repeats only when a start failed: that operation is logged and dropped, not
        // retried, and the next one is tried. With no link the queue stays as it is until connect
        // or close clears it.
        while (!mGattBusy && !mGattQueue.isEmpty() && mBluetoothGatt != null) {
            Object[] operation = mGattQueue.poll();
            byte[] value = (byte[]) operation[1];
            mGattBusy = true;
            boolean started;
            if (operation[0] instanceof BluetoothGattDescriptor) {
                BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) operation[0];
                descriptor.setValue(value);
                started = mBluetoothGatt.writeDescriptor(descriptor);
            } else if (value == null) {
                started = mBluetoothGatt.readCharacteristic((BluetoothGattCharacteristic) operation[0]);
            } else {
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) operation[0];
                characteristic.setValue(value);
                started = mBluetoothGatt.writeCharacteristic(characteristic);
            }
            if (!started) {
                Log.e(TAG, "GATT operation not started");
                mGattBusy = false;
            }
        }
    }

    /**
     * Callbacks from an older link are ignored so they cannot free the current link's busy flag.
     * The status is not checked, so a failed write still moves on to the next piece.
     */
    private synchronized void gattOperationDone(BluetoothGatt gatt) {
        if (gatt == mBluetoothGatt) {
            mGattBusy = false;
            nextGattOperation();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                sendBroadcast(new Intent("com.bluetooth.le.ACTION_GATT_CONNECTED"));
                // Characteristics become usable only after ACTION_GATT_SERVICES_DISCOVERED, not
                // after this broadcast.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closed before broadcasting, so receivers already see isConnect() false; the link
                // will not come back without a new connect.
                close();
                sendBroadcast(new Intent("com.bluetooth.le.ACTION_GATT_DISCONNECTED"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // The watch answers on its own address only in normal mode (its DFU boot loader
            // advertises on the address + 1), so this link is a normal one.
            DataManager.getInstance().setBleModel("normal");
            sendBroadcast(new Intent("com.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            gattOperationDone(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            gattOperationDone(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
                broadcastFrame(characteristic.getValue());
            }
            gattOperationDone(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            // Pending pieces are removed first, so a completed frame leaves nothing behind. If
            // frameLength reports 30 for a first 20-byte piece, that piece is stored; a following
            // 10-byte piece makes 30 bytes, and the frame is broadcast.
            byte[] frame = join(mFrames.remove(characteristic.getUuid()), characteristic.getValue());
            if (frame.length < CheryBleConstants.frameLength(frame)) {
                mFrames.put(characteristic.getUuid(), frame);
                return;
            }
            broadcastFrame(frame);
        }
    };

    /**
     * Battery, version and the DFU answer go out as the string extras HomeActivity and
     * AirUpgradeActivity read; every other frame as the bytes.
     */
    private void broadcastFrame(byte[] frame) {
        Intent intent = new Intent("com.bluetooth.le.ACTION_DATA_AVAILABLE");
        // The length check keeps index 11 in range. The battery byte goes out as two hex digits,
        // so 90 is sent as "5a" and is read back with BluetoothUtils.hexToInt.
        if (frame.length > 11 && frame[0] == (byte) 0xAB && frame[6] == 0x02 && frame[8] == 0x01) {
            intent.putExtra("com.bluetooth.le.EXTRA_DATA_BATTERY", String.format("%02x", frame[11] & 0xFF));
        } else if (frame.length > 11 && frame[0] == (byte) 0xAB && frame[6] == 0x02 && frame[8] == 0x02) {
            try {
                intent.putExtra("com.bluetooth.le.EXTRA_DATA_VERSION", new String(frame, 11, frame.length - 11, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (frame.length > 11 && frame[0] == (byte) 0xAB && frame[6] == 0x02 && frame[8] == 0x05) {
            // String.valueOf of a signed byte gives decimal text: 0x01 gives "1" and 0xFF gives
            // "-1".
            intent.putExtra("com.bluetooth.le.EXTRA_UPDATE_DFU", String.valueOf(frame[11]));
        } else {
            intent.putExtra("com.bluetooth.le.EXTRA_DATA", frame);
        }
        sendBroadcast(intent);
    }

    private static byte[] join(byte[] first, byte[] second) {
        if (first == null) {
            return second;
        }
        byte[] data = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        return data;
    }
}
