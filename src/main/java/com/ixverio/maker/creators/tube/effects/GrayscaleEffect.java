package com.ixverio.maker.creators.tube.effects;

import android.opengl.GLException;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class GrayscaleEffect extends Effect {

    private boolean hasColorMatrix;
    private int colorMatrixHandle;

    GrayscaleEffect(GlContext glContext) {
        super(glContext, 9, 7, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        try {
            colorMatrixHandle = GlUtils.getUniformLocation(program.programId, "colorMatrix");
            hasColorMatrix = true;
        } catch (GLException e) {
            hasColorMatrix = false;
        }
    }

    /**
     * Sixteen values sent as one 4x4 matrix. It is static because it never changes and all
     * instances share it.
     */
    private static final float[] grayscaleMatrix = new float[] {
            0.3588f, 0.7044f, 0.1368f, 0,
            0.2990f, 0.5870f, 0.1140f, 0,
            0.2392f, 0.4696f, 0.0912f, 0,
            0, 0, 0, 1};

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride, int texCoordCount) {
        computeMvp(mvpMatrix);
        glContext.bindVertices(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix,
                texCoordBuffer, texCoordStride, texCoordCount);
        if (hasColorMatrix) {
            GlUtils.setUniformMatrix4(colorMatrixHandle, 1, false, grayscaleMatrix, 0);
        }
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }
}
