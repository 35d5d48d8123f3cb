package com.gallador.caresnet.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Camera helpers.
 */
public enum CameraUtils {
    INSTANCE;

    private static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * Counts the device cameras through the camera2 CameraManager. Returns 0 when the service is
     * missing or the cameras cannot be listed.
     */
    public int getNumberOfCamerasLollipop(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return 0;
        }

        try {
            return manager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            Log.e(TAG, "Unable to list the cameras", e);
            return 0;
        }
    }
}
