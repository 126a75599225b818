package com.ixverio.maker.creators.tube_framework.camera;

import android.content.Context;

/**
 * The camera engine whose focus mapping follows the mirrored picture (CameraPreviewRenderer
 * mirrors the focus matrix for it).
 */
public class ScalableCameraEngine extends CameraEngine {
    public ScalableCameraEngine(Context context) {
        super(context);
    }
}
