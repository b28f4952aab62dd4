/*
 * Shows a camera preview page that takes a photo when the paired watch sends a shutter event. When
 * the view is created it calls switchToTakePhone on the Bluetooth manager and registers as a data
 * listener. onResume builds or reuses a SquareCameraContainer inside recorder_surface_parent, and
 * onPause detaches and stops it, then drops the reference. onDataChange triggers takePhoto only
 * while a container exists, and the photo callback saves the bitmap, unlocks focus and restarts
 * the preview on the UI thread. The flash and switch buttons change shared CameraManager state and
 * then refresh their icons from it.
 */
package com.solbetro.cherywatch.fragment;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solbetro.cherywatch.R;
import com.solbetro.cherywatch.bluetooth.BluetoothManager;
import com.solbetro.cherywatch.camera.CameraManager;
import com.solbetro.cherywatch.camera.OnCameraListener;
import com.solbetro.cherywatch.camera.SensorControler;
import com.solbetro.cherywatch.manager.DataManager;
import com.solbetro.cherywatch.manager.IDataChangeListener;
import com.solbetro.cherywatch.utils.Utils;
import com.solbetro.cherywatch.widgets.SquareCameraContainer;

import java.util.Arrays;

public class CameraFragment extends BaseFragment implements IDataChangeListener {

    /**
     * Set in onResume and read by onClick and the icon helpers, so those rely on onResume having
     * run first.
     */
    private CameraManager mCameraManager;
    /**
     * Non-null only from initCameraLayout until onPause; onDataChange and the photo callback test
     * it for that reason.
     */
    private SquareCameraContainer mCameraContainer;

    @Override
    public void onViewCreated(View view) {
        BluetoothManager.getInstance().switchToTakePhone();
        setViewsOnClickListener(R.id.btnFlashlight, R.id.btnSwitchCamera);
        // Registered here and removed only in onDestroyView, so shutter events keep arriving while
        // paused; onDataChange filters them by checking the container.
        DataManager.getInstance().addDataChangeListener(this);

    }

    @Override
    public void updateUIText() {
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraManager = CameraManager.getInstance(getActivity());
        // Each resume starts on the back camera, whatever direction was chosen before the pause.
        mCameraManager.setCameraDirection(CameraManager.CameraDirection.CAMERA_BACK);
        initCameraLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching before onStop lets the next initCameraLayout add a container again;
        // removeAllViews clears every child of that parent, not only the container.
        if (mCameraContainer != null) {
            if (mCameraContainer.getParent() != null) {
                ((ViewGroup) mCameraContainer.getParent()).removeAllViews();
            }
            mCameraContainer.onStop();
        } else if (mCameraManager != null) {
            mCameraManager.releaseActivityCamera();
        }
        // Cleared so the next onResume builds a new container, and so shutter events are ignored
        // until then.
        mCameraContainer = null;
    }


    private void initCameraLayout() {
        RelativeLayout recorderSurfaceParent = getView().findViewById(R.id.recorder_surface_parent);
        recorderSurfaceParent.setVisibility(View.VISIBLE);
        if (recorderSurfaceParent.getChildCount() > 0) {
            recorderSurfaceParent.removeAllViews();
        }
        if (mCameraContainer == null) {
            if (recorderSurfaceParent.getChildCount() > 0) {
                recorderSurfaceParent.removeAllViews();
            }
            mCameraContainer = new SquareCameraContainer(getActivity());
        }
        // Both onStart and bindActivity run on every resume, for a new container and a reused one
        // alike.
        mCameraContainer.onStart();
        mCameraContainer.bindActivity(getActivity());
        if (mCameraContainer.getParent() == null) {
            RelativeLayout.LayoutParams lpCameraSurface = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // -1 is RelativeLayout.TRUE, which pins the container's top edge to the parent's top.
            lpCameraSurface.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            recorderSurfaceParent.addView(mCameraContainer, lpCameraSurface);
        }

        showSwitchCameraIcon();
    }

    /**
     * Needs mCameraContainer to be non-null; onDataChange is the caller that checks this.
     */
    public void takePhoto() {
        mCameraContainer.takePicture(new OnCameraListener() {
            @Override
            public void takePicture(final Bitmap bmp) {
                // The listener may fire off the main thread, so the UI work and toast are posted
                // to the UI thread. A page already detached has nowhere to save the photo.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a null bitmap nothing is saved, but focus is still unlocked and the
                        // preview restarted so the camera stays usable. After onPause there is no
                        // container, so only the photo is saved.
                        if (bmp != null) {
                            if (mCameraContainer != null) {
                                mCameraContainer.stopPreview();
                            }
                            Utils.savePhotoToAlbum(bmp, getActivity());
                            showToast(R.string.pzcg);
                        }
                        SensorControler.getInstance().unlockFocus();
                        if (mCameraContainer != null) {
                            mCameraContainer.startPreview();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnFlashlight:
                // On a device with no flash unit the tap is ignored and the icon stays as it was.
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    return;
                }
                // Moves the light status to its next() value, then redraws the icon from the
                // stored status.
                mCameraManager.setLightStatus(mCameraManager.getLightStatus().next());
                showFlashIcon();
                break;
            case R.id.btnSwitchCamera:
                // The manager's direction is advanced before switchCamera, and
                // showSwitchCameraIcon reads it afterwards to show or hide the flash button.
                mCameraManager.setCameraDirection(mCameraManager.getCameraDirection().next());
                // block repeated taps while the camera is switching
                v.setClickable(false);
                mCameraContainer.switchCamera();
                // The button is enabled again 500 ms later, whether or not the switch has
                // finished.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 500);
                showSwitchCameraIcon();
                break;
        }
    }

    private void showSwitchCameraIcon() {
        // For the front camera the flash button is made INVISIBLE, so it keeps its layout space;
        // for the back camera it is shown and its icon synced.
        if (mCameraManager.getCameraDirection() == CameraManager.CameraDirection.CAMERA_FRONT) {
            getView().findViewById(R.id.btnFlashlight).setVisibility(View.INVISIBLE);
        } else {
            getView().findViewById(R.id.btnFlashlight).setVisibility(View.VISIBLE);
            showFlashIcon();
        }

        // This is the only place the switch button is made visible; without a front camera it
        // keeps the visibility set in its layout.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            getView().findViewById(R.id.btnSwitchCamera).setVisibility(View.VISIBLE);
        }

    }

    private void showFlashIcon() {
        if (mCameraManager.getLightStatus() == CameraManager.FlashLigthStatus.LIGHT_ON) {
            ((ImageButton) getView().findViewById(R.id.btnFlashlight)).setImageResource(R.drawable.camera_flashlight_on);
        } else {
            ((ImageButton) getView().findViewById(R.id.btnFlashlight)).setImageResource(R.drawable.camera_flashlight_off);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataManager.getInstance().removeDataChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    public void onDataChange(byte[] data) {
        // The watch's shutter event 01 01 02; takePhoto needs the container onResume built.
        if (mCameraContainer != null && Arrays.equals(data, new byte[]{1, 1, 2})) {
            takePhoto();
        }
    }
}
