/*
 * Hosts a camera preview surface inside a frame that is always measured square at the width it is
 * given. The host drives the lifecycle: onStart opens the camera for the direction stored in
 * CameraManager and starts motion-based focus, onStop stops the sensor and releases the camera,
 * and bindActivity records the screen rotation used to turn both preview and photo. The preview
 * starts from whichever comes second, the camera opening or the surface being created, since each
 * checks for the other. SensorControler calls onFocus, which holds off further focus requests
 * until autofocus reports back, and takePicture also locks focus before shooting.
 */
package com.solbetro.cherywatch.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.solbetro.cherywatch.camera.CameraManager;
import com.solbetro.cherywatch.camera.OnCameraListener;
import com.solbetro.cherywatch.camera.SensorControler;

import java.io.IOException;
import java.util.List;

/**
 * Square camera preview on a SurfaceView. It opens the camera chosen in CameraManager, focuses when
 * the phone comes to rest and takes square photos turned upright.
 */
public class SquareCameraContainer extends FrameLayout implements SurfaceHolder.Callback,
        SensorControler.CameraFocusListener {

    private CameraManager mCameraManager;
    private SensorControler mSensorControler;
    /**
     * Set while the surface exists, so openCamera can start the preview at once when the surface
     * came first.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Null when no camera is open or opening failed, and each method that uses it checks for that
     * first.
     */
    private Camera mCamera;
    // Screen rotation in degrees, from bindActivity.
    private int mScreenDegrees = 0;

    public SquareCameraContainer(Context context) {
        super(context);
        mCameraManager = CameraManager.getInstance(context);
        mSensorControler = SensorControler.getInstance();
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is used for both sides, so the view is square whatever height the parent
        // offers.
        int square = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(square, square);
    }

    public void onStart() {
        openCamera();
        mSensorControler.setCameraFocusListener(this);
        mSensorControler.onStart();
    }

    public void onStop() {
        // The sensor is stopped before the camera is released and mCamera cleared, and onFocus
        // does nothing while mCamera is null.
        mSensorControler.onStop();
        mSensorControler.setCameraFocusListener(null);
        mCameraManager.releaseCamera(mCamera);
        mCamera = null;
    }

    public void bindActivity(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                mScreenDegrees = 90;
                break;
            case Surface.ROTATION_180:
                mScreenDegrees = 180;
                break;
            case Surface.ROTATION_270:
                mScreenDegrees = 270;
                break;
            default:
                mScreenDegrees = 0;
                break;
        }
        if (mCamera != null) {
            // An open camera is turned at once; otherwise openCamera applies this rotation when it
            // opens one.
            mCamera.setDisplayOrientation(getDisplayOrientation());
        }
    }

    /**
     * Reopens the preview on the direction already set in CameraManager.
     */
    public void switchCamera() {
        mCameraManager.releaseCamera(mCamera);
        // Cleared between release and reopen, so a failed reopen leaves null rather than the
        // released camera.
        mCamera = null;
        openCamera();
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Takes a photo with the chosen flash; the listener gets it cropped square and upright, or null.
     */
    public boolean takePicture(final OnCameraListener listener) {
        if (mCamera == null) {
            // The listener is still called, with null, so the caller hears back even without a
            // camera.
            listener.takePicture(null);
            return false;
        }
        // Holds off motion-triggered autofocus while the photo is taken.
        mSensorControler.lockFocus();
        final boolean isFront = mCameraManager.getCameraDirection() == CameraManager.CameraDirection.CAMERA_FRONT;
        // Flash is set only for the back camera, and only when the device lists the wanted mode as
        // supported.
        if (!isFront) {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            String mode = mCameraManager.getLightStatus() == CameraManager.FlashLigthStatus.LIGHT_ON ?
                    Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
            if (flashModes != null && flashModes.contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        }
        // Worked out before the shot, from the screen rotation bindActivity last recorded.
        final int rotation = getPictureRotation();
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp != null) {
                    // Crops the centred square of the shorter side: a 4000x3000 frame gives a
                    // 3000x3000 square starting 500 px from the left, turned upright in the same
                    // call.
                    int size = Math.min(bmp.getWidth(), bmp.getHeight());
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2,
                            (bmp.getHeight() - size) / 2, size, size, matrix, true);
                    // createBitmap can return the source itself, so the original is recycled only
                    // when a new bitmap was made.
                    if (square != bmp) {
                        bmp.recycle();
                    }
                    bmp = square;
                }
                listener.takePicture(bmp);
            }
        });
        return true;
    }

    private void openCamera() {
        // The direction's ordinal is used as the facing value, here and in getCameraInfo, so the
        // enum's order must match the back and front facing constants.
        mCamera = mCameraManager.openCameraFacing(mCameraManager.getCameraDirection().ordinal());
        mCameraManager.setActivityCamera(mCamera);
        if (mCamera == null) {
            return;
        }
        mCamera.setDisplayOrientation(getDisplayOrientation());
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // AUTO mode is what makes onFocus's autoFocus calls work; a device without it keeps its
        // default mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
        }
        // When the surface already exists the preview starts now; otherwise surfaceCreated starts
        // it.
        if (mSurfaceHolder != null) {
            startPreviewOn(mSurfaceHolder);
        }
    }

    private void startPreviewOn(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int facing = mCameraManager.getCameraDirection().ordinal();
        // Picks the first camera facing the chosen way; if none matches, info holds the last
        // camera checked.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                break;
            }
        }
        return info;
    }

    private int getDisplayOrientation() {
        Camera.CameraInfo info = getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, so it turns the other way.
            return (360 - (info.orientation + mScreenDegrees) % 360) % 360;
        }
        // Back camera example: sensor 90 and screen 0 turn the preview 90 degrees, and screen 90
        // gives 0.
        return (info.orientation - mScreenDegrees + 360) % 360;
    }

    private int getPictureRotation() {
        Camera.CameraInfo info = getCameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front photo uses the plain sum, without the preview's mirroring: sensor 270 and
            // screen 0 rotate it 270 degrees.
            return (info.orientation + mScreenDegrees) % 360;
        }
        return (info.orientation - mScreenDegrees + 360) % 360;
    }

    @Override
    public void onFocus() {
        if (mCamera == null) {
            return;
        }
        // Locked until autofocus calls back, so motion events during a focus start no second one.
        mSensorControler.lockFocus();
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    mSensorControler.unlockFocus();
                }
            });
        } catch (RuntimeException e) {
            // Focusing fails when the preview is not running.
            mSensorControler.unlockFocus();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mCamera != null) {
            // The camera opened before the surface existed, so the preview starts here.
            startPreviewOn(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later openCamera does not use a destroyed surface; the camera itself stays
        // open until onStop.
        mSurfaceHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
