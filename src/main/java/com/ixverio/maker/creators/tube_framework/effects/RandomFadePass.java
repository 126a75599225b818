/*
 * Overlays the GHOST theme asset after the main draw with a fresh random alpha on every draw, so
 * it flickers each frame instead of at a throttled pace. The texture is loaded in prepareProgram
 * and deleted in release. Each draw builds the overlay matrix into the mvpMatrix field, then binds
 * it along with the alpha and the texture on unit 1.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.download.FilePaths;
import com.ixverio.maker.creators.tube_framework.download.MediaAsset;
import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;

import java.nio.FloatBuffer;

class RandomFadePass extends BaseEffect {

    private final float[] mvpMatrix = new float[16];
    private final float[] scratchMatrixA = new float[16];
    private final float[] scratchMatrixB = new float[16];
    private int cValueHandle;
    private int sTexture0Handle;
    private int overlayMatrixHandle;
    private int overlayTexture;
    private float flashAlpha = 1f;

    RandomFadePass(RenderContext2 renderContext) {
        super(renderContext, 27, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "cValue");
        this.sTexture0Handle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "sTexture0");
        this.overlayMatrixHandle = GlUtil.getUniformLocation(
            shaderProgram.programHandle, "uOverlayMVPMatrix"
        );
        this.overlayTexture = FilePaths.loadIntValue(FilePaths.getThemesDirectory(), MediaAsset.GHOST);
    }

    @Override
    public void draw(
        float[] mvpMatrix,
        FloatBuffer rawVerts, int vertOffset, int vertStride,
        float[] texMatrix,
        FloatBuffer rawUVs, int uvOffset, int uvStride
    ) {

        // Maps Math.random's [0, 1) onto [0.2, 0.7): a draw of 0.6 gives 0.5 * 0.6 + 0.2 = 0.5.
        flashAlpha = (float) Math.random();
        flashAlpha = 0.5f * flashAlpha + 0.2f;

        // The mvpMatrix parameter shadows the field. Here the caller's matrix is used, while
        // this.mvpMatrix below holds the overlay matrix.
        applyTransform(mvpMatrix);
        // Draws the shared Orientation quad buffers rather than the caller's.
        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            Orientation.vertexBuffer, vertStride,
            texMatrix,
            Orientation.texCoordBuffer, uvOffset, uvStride
        );

        // Must come before onBindUniforms, which uploads this field as uOverlayMVPMatrix.
        RenderPass.computeOverlayMatrix(1f, orientation, this.mvpMatrix);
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
    protected void onBindUniforms() {
        GlUtil.setUniform1f(cValueHandle, flashAlpha);
        GlUtil.bindTexture(1, sTexture0Handle, overlayTexture,
            TextureParam.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4fv(overlayMatrixHandle, 1, false, mvpMatrix, 0);
    }
}
