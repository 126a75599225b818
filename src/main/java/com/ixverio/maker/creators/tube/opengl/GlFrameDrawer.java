package com.ixverio.maker.creators.tube.opengl;

import android.opengl.GLES20;

/**
 * Draws a filtered texture as a full-screen quad into the preview or record surface, in a
 * viewport, mirrored or turned.
 */
public class GlFrameDrawer {
    private static final float[] MIRROR = {-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1};

    private GlShader shader;
    private final Shape shape = new Shape(DrawMode.FULL_RECTANGLE);
    private final float[] texMatrix = new float[16];

    public GlFrameDrawer(GlShader shader) {
        this.shader = shader;
    }

    public int createTextureObject() {
        return GlContext.createTexture();
    }

    /** The viewport by its edges. */
    public void setViewport(int left, int top, int right, int bottom) {
        GLES20.glViewport(left, top, right - left, bottom - top);
    }

    public void setOutputViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    public void draw(int textureId, float[] mvpMatrix, boolean mirrored) {
        shader.draw(mvpMatrix, mirrored ? MIRROR : GlUtils.IDENTITY_MATRIX, textureId, shape);
    }

    /** Draws with the picture turned back by rotationDegrees about its middle. */
    public void drawRotated(int textureId, float[] mvpMatrix, int rotationDegrees) {
        float[] rotation = new float[16];
        float[] centred = new float[16];
        MatrixUtils.translateMatrix(GlUtils.IDENTITY_MATRIX, centred, -0.5f, -0.5f);
        MatrixUtils.rotateMatrix(centred, rotation, (float) Math.toRadians(-rotationDegrees));
        MatrixUtils.translateMatrix(rotation, texMatrix, 0.5f, 0.5f);
        shader.draw(mvpMatrix, texMatrix, textureId, shape);
    }

    public void release(boolean eglContextAlive) {
        if (shader != null) {
            if (eglContextAlive) {
                shader.release();
            }
            shader = null;
        }
    }
}
