package com.solbetro.cherywatch.camera;

import android.graphics.Bitmap;

/**
 * Receives a taken photo; bmp is null when it failed. It may be called off the main thread.
 */
public interface OnCameraListener {
    /**
     * A null bmp must be handled, since there is no separate failure callback.
     */
    void takePicture(Bitmap bmp);
}
