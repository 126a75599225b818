package com.ixverio.maker.creators.tube_framework.listener;

import android.opengl.Matrix;

/**
 * Texture matrices for the camera picture, one per quarter turn of the display (index degrees /
 * 90): each turns the picture about its middle; the front camera's are mirrored too.
 */
class RotationMatrices {
    final float[][] front = new float[4][16];
    final float[][] back = new float[4][16];

    RotationMatrices() {
        for (int i = 0; i < 4; i++) {
            make(back[i], i * 90, false);
            make(front[i], i * 90, true);
        }
    }

    private static void make(float[] m, int degrees, boolean mirrored) {
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(m, 0, -degrees, 0f, 0f, 1f);
        if (mirrored) {
            Matrix.scaleM(m, 0, -1f, 1f, 1f);
        }
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
    }
}
