/*
 * Renders the frame through a shader that may accept a 4x4 colorMatrix uniform and feeds it a
 * fixed matrix. prepareProgram checks once whether the uniform can be located and records the
 * result. draw uploads the matrix only when that check succeeded, so a shader without the uniform
 * still draws.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import android.opengl.GLException;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class GrayscaleEffect extends BaseEffect {
    private int colorMatrixHandle;
    private boolean colorMatrixSupported;
    /**
     * Sixteen floats uploaded as-is with transpose false, so the array order is the order the
     * shader sees.
     */
    private static final float[] grayscaleMatrix = {0.3588f, 0.7044f, 0.1368f, 0.0f, 0.299f, 0.587f, 0.114f, 0.0f, 0.2392f, 0.4696f, 0.0912f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};

    GrayscaleEffect(RenderContext2 c) {
        super(c, 9, 7, DrawPhase.PRE_DRAW);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void prepareProgram(boolean initScale) {
        super.prepareProgram(initScale);
        // If the location lookup throws GLException, the effect keeps working with the flag set to
        // false instead of failing preparation.
        try {
            this.colorMatrixHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "colorMatrix");
            this.colorMatrixSupported = true;
        } catch (GLException e) {
            this.colorMatrixSupported = false;
        }
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void draw(float[] mvpTransform, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] captureTransform, FloatBuffer texCoordBuffer, int texCoordsPerVertex, int texCoordStride) {
        applyTransform(mvpTransform);
        RenderPass.begin(this.shaderProgram, this.modelMatrix, vertexBuffer, vertexStride, captureTransform, texCoordBuffer, texCoordsPerVertex, texCoordStride);
        if (this.colorMatrixSupported) {
            // The upload sits between RenderPass.begin and RenderPass.end so it lands before the
            // pass is closed.
            GlUtil.setUniformMatrix4fv(this.colorMatrixHandle, 1, false, grayscaleMatrix, 0);
        }
        RenderPass.end(this.shaderProgram, Orientation.drawMode, Orientation.vertexCount);
    }
}
