package com.ixverio.maker.creators.tube_framework.camera;

import android.content.Context;

/**
 * Makes the camera engine for this device.
 */
public class CameraEngineFactory {
    public static CameraEngine create(Context context) {
        return new ScalableCameraEngine(context);
    }
}
