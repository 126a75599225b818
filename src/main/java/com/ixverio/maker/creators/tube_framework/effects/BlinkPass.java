/*
 * Overlays a themed texture on the frame after the main draw and makes it blink. Each draw first
 * advances a throttled two-state toggle, then binds the shared Orientation quad, the overlay
 * texture on unit 1, an overlay matrix and the current alpha, and then draws. The overlay texture
 * is loaded in prepareProgram and deleted in release, so its lifetime runs between those two
 * calls.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class BlinkPass extends BaseEffect {

    private final float[] mvpMatrix = new float[16];
    private final float[] scratchMatrixA = new float[16];
    private final float[] scratchMatrixB = new float[16];
    private final Throttle throttle = Throttle.fromFrequency(25);
    private int cValueHandle;
    private int sTexture0Handle;
    private int overlayMatrixHandle;
    private int overlayTexture;
    /**
     * Counts ticks in pairs; alpha only changes on ticks where this is 0.
     */
    private int blinkState = 0;
    /**
     * Alternates between 1 and 0 and is sent to the shader as cValue.
     */
    private float blinkAlpha = 1f;

    BlinkPass(RenderContext2 renderContext) {
        super(renderContext, 26, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "cValue");
        this.sTexture0Handle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "sTexture0");
        this.overlayMatrixHandle = GlUtil.getUniformLocation(
            shaderProgram.programHandle, "uOverlayMVPMatrix"
        );
        this.overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.HORROR);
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

        // Draws the shared Orientation quad buffers, not the caller's vertex and UV buffers.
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
    public void release() {
        super.release();
        GlUtil.deleteTexture(this.overlayTexture);
    }

    @Override
    protected void onPreDraw() {
        if (throttle.tryTick()) {
            // Alpha flips on every second tick: starting from state 0 and alpha 1, tick one gives
            // alpha 0, tick two only resets the state, and tick three gives alpha 1 again.
            if (blinkState == 0) {
                blinkAlpha = 1f - blinkAlpha;
                blinkState = 1;
            } else {
                blinkState = 0;
            }
        }
    }

    @Override
    protected void onBindUniforms() {
        // The overlay matrix is rebuilt on each bind, so it follows the current orientation.
        RenderPass.computeOverlayMatrix(1f, orientation, mvpMatrix);

        GlUtil.setUniform1f(cValueHandle, blinkAlpha);
        GlUtil.bindTexture(1, sTexture0Handle, overlayTexture,
            TextureParam.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4fv(overlayMatrixHandle, 1, false, mvpMatrix, 0);
    }
}
