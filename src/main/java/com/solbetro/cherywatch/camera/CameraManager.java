/*
 * Keeps the front-or-back and flash choices in one process-wide instance, so they survive from
 * screen to screen. It also opens a camera by facing and tracks the preview camera, so
 * releaseActivityCamera can free it without the caller holding a reference.
 */
package com.solbetro.cherywatch.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Keeps the camera choices (front or back, flash) and the camera opened for the preview.
 */
public class CameraManager {

    private static CameraManager mInstance;

    private CameraDirection mCameraDirection = CameraDirection.CAMERA_BACK;
    private FlashLigthStatus mLightStatus = FlashLigthStatus.LIGHT_OFF;
    private Camera mActivityCamera;

    /**
     * The ordinal is the Camera.CameraInfo facing: 0 back, 1 front.
     */
    public enum CameraDirection {
        CAMERA_BACK, CAMERA_FRONT;

        /**
         * Two-value toggle: CAMERA_BACK.next() is CAMERA_FRONT, and CAMERA_FRONT.next() is
         * CAMERA_BACK.
         */
        public CameraDirection next() {
            return this == CAMERA_BACK ? CAMERA_FRONT : CAMERA_BACK;
        }
    }

    public enum FlashLigthStatus {
        LIGHT_OFF, LIGHT_ON;

        public FlashLigthStatus next() {
            return this == LIGHT_OFF ? LIGHT_ON : LIGHT_OFF;
        }
    }

    private CameraManager() {
    }

    /**
     * The context is not used: the first call creates the instance and later calls return it.
     */
    public static synchronized CameraManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CameraManager();
        }
        return mInstance;
    }

    public CameraDirection getCameraDirection() {
        return mCameraDirection;
    }

    public void setCameraDirection(CameraDirection cameraDirection) {
        mCameraDirection = cameraDirection;
    }

    public FlashLigthStatus getLightStatus() {
        return mLightStatus;
    }

    public void setLightStatus(FlashLigthStatus lightStatus) {
        mLightStatus = lightStatus;
    }

    /**
     * Opens the first camera with the given Camera.CameraInfo facing; null when there is none or it
     * cannot be opened.
     */
    public Camera openCameraFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Scans camera ids in order and opens the first one with a matching facing. Camera.open
        // throws a RuntimeException when that camera is in use or not permitted, and null is then
        // returned without trying a later match.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    public void setActivityCamera(Camera camera) {
        mActivityCamera = camera;
    }

    /**
     * The preview is stopped before release. Releasing the tracked preview camera also clears the
     * field, so a later releaseActivityCamera does not release it twice.
     */
    public void releaseCamera(Camera camera) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        if (camera == mActivityCamera) {
            mActivityCamera = null;
        }
    }

    /**
     * Does nothing when no camera is tracked.
     */
    public void releaseActivityCamera() {
        releaseCamera(mActivityCamera);
    }
}
