/*
 * The single instance, built with the application context, listens between onStart and onStop.
 * Each sample is compared with the one before it, and the first quiet sample after movement starts
 * the rest timer. Once the phone has stayed quiet longer than STATIC_DELAY, the listener is called
 * once, unless focus is locked.
 */
package com.solbetro.cherywatch.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solbetro.cherywatch.BaseApplication;

/**
 * Watches the accelerometer and asks for a focus when the phone comes to rest after moving, unless
 * focus is locked while a photo is taken.
 */
public class SensorControler implements SensorEventListener {

    private static final int STATUS_NONE = 0;
    private static final int STATUS_STATIC = 1;
    private static final int STATUS_MOVE = 2;
    // Change in m/s² on any axis that counts as movement.
    private static final float MOVE_THRESHOLD = 1.4f;
    // Time the phone must stay still before focusing, in ms.
    private static final long STATIC_DELAY = 500;

    private static SensorControler mInstance;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private CameraFocusListener mCameraFocusListener;
    private boolean mIsFocusLocked = false;
    private int mStatus = STATUS_NONE;
    private float mX, mY, mZ;
    /**
     * Start of the current rest in ms; 0 once this rest has already asked for focus.
     */
    private long mStaticSince;

    public interface CameraFocusListener {
        void onFocus();
    }

    private SensorControler(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null on a device without an accelerometer, in which case onStart registers nothing and
        // focus is never requested.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static synchronized SensorControler getInstance() {
        if (mInstance == null) {
            mInstance = new SensorControler(BaseApplication.getAppContext());
        }
        return mInstance;
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        mCameraFocusListener = listener;
    }

    public void onStart() {
        mStatus = STATUS_NONE;
        mIsFocusLocked = false;
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onStop() {
        mSensorManager.unregisterListener(this);
    }

    public void lockFocus() {
        mIsFocusLocked = true;
    }

    public void unlockFocus() {
        mIsFocusLocked = false;
    }

    public boolean isFocusLocked() {
        return mIsFocusLocked;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        if (mStatus == STATUS_NONE) {
            // The first sample after onStart only sets a baseline, but it also starts the rest
            // timer, so focus comes even if the phone never moved.
            mStatus = STATUS_STATIC;
            mStaticSince = now;
        } else if (Math.abs(mX - x) > MOVE_THRESHOLD || Math.abs(mY - y) > MOVE_THRESHOLD
                || Math.abs(mZ - z) > MOVE_THRESHOLD) {
            // A change of 1.6 on x, say from 0.2 to 1.8, counts as movement; a change of exactly
            // 1.4 does not.
            mStatus = STATUS_MOVE;
        } else {
            if (mStatus == STATUS_MOVE) {
                mStatus = STATUS_STATIC;
                mStaticSince = now;
            } else if (mStaticSince > 0 && now - mStaticSince > STATIC_DELAY) {
                // One focus per rest: it is asked again only after the next movement.
                mStaticSince = 0;
                // If the phone has been still since 1000 ms, a sample at 1501 gets here but one at
                // 1500 does not. A locked focus drops the request rather than postponing it.
                if (!mIsFocusLocked && mCameraFocusListener != null) {
                    mCameraFocusListener.onFocus();
                }
            }
        }
        // Saved after every sample, so a slow drift that stays below the threshold from one sample
        // to the next never counts as movement.
        mX = x;
        mY = y;
        mZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
