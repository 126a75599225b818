/*
 * Slides an overlay across the frame after the main draw. A throttled position advances in steps
 * of 0.05 and wraps. Each bind rebuilds the overlay matrix from the orientation's overlay matrix
 * combined with a translation by that position. It then uploads that matrix with a fixed cValue of
 * 0.8 and the texture on unit 1. The shared Orientation quad is drawn, not the caller's buffers.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class SweepEffectPass extends BaseEffect {

    private final float[] mvpMatrix = new float[16];
    private final float[] spareMatrix = new float[16];
    private final Throttle throttle = Throttle.fromFrequency(20);
    /**
     * Runs from -1.5 to 1.5 in roughly 60 steps of 0.05, then wraps back to -1.5; it starts at 0,
     * midway.
     */
    private float sweepPosition = 0f;
    private int cValueHandle;
    private int sTexture0Handle;
    private int overlayMatrixHandle;
    private int overlayTexture;

    SweepEffectPass(RenderContext2 renderContext) {
        super(renderContext, 40, 29, DrawPhase.POST_DRAW);
    }

    private void updateMatrix() {

        float[] matrixA = new float[16];
        float[] matrixB = new float[16];

        RenderPass.computeOverlayMatrix(1f, orientation, matrixA);

        // In portrait the overlay moves along +x at y = -1; in other orientations it moves along
        // -x at y = 1, so the sweep direction flips with orientation.
        if (orientation.isPortrait()) {
            MatrixUtils.setTranslation(
                new float[] { sweepPosition, -1f, 0f }, matrixB
            );
        } else {
            MatrixUtils.setTranslation(
                new float[] { -sweepPosition, 1f, 0f }, matrixB
            );
        }
        // The result goes into the mvpMatrix field, which onBindUniforms uploads right after.
        MatrixUtils.multiply(matrixA, matrixB, mvpMatrix);
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "cValue");
        this.sTexture0Handle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "sTexture0");
        this.overlayMatrixHandle = GlUtil.getUniformLocation(
            shaderProgram.programHandle, "uOverlayMVPMatrix"
        );
    }

    @Override
    public void draw(
        float[] modelView,
        FloatBuffer rawVerts, int vertOffset, int vertStride,
        float[] texView,
        FloatBuffer rawUVs, int uvOffset, int uvStride
    ) {
        onPreDraw();

        applyTransform(modelView);
        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            Orientation.vertexBuffer, vertStride,
            texView,
            Orientation.texCoordBuffer, uvOffset, uvStride
        );
        onBindUniforms();

        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }

    @Override
    protected void onPreDraw() {
        if (throttle.tryTick()) {
            sweepPosition += 0.05f;
            // Checked right after the add, so the position never stays above 1.5 once onPreDraw
            // returns.
            if (sweepPosition > 1.5f) {
                sweepPosition = -1.5f;
            }
        }
    }

    @Override
    protected void onBindUniforms() {
        // Rebuilt on every bind, so orientation changes and new positions take effect on the next
        // draw.
        updateMatrix();

        GlUtil.setUniform1f(cValueHandle, 0.8f);
        GlUtil.bindTexture(1, sTexture0Handle, overlayTexture,
            TextureParam.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4fv(overlayMatrixHandle, 1, false, mvpMatrix, 0);
    }
}
