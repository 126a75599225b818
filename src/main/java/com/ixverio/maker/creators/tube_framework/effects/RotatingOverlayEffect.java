/*
 * Draws a texture overlay on the default quad, sliding it along one axis under a shader matrix
 * named uOverlayMVPMatrix. A throttle built at frequency 30 steps a horizontal offset down by 0.24
 * per tick, wrapping back once it passes -1.5. Each draw rebuilds the overlay matrix from that
 * offset, turns it a quarter turn in either direction depending on orientation.isFlipped, and
 * scales it using the context's aspect ratio. cValue is fixed at 0.7, and the overlay is bound to
 * texture unit 1 with repeat wrapping.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render.TextureParam;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class RotatingOverlayEffect extends BaseEffect {
    private int cValueHandle;
    private int overlayMvpHandle;
    private int overlayTextureId;
    private int textureHandle;
    private final float[] mvpMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] translationMatrix = new float[16];
    /**
     * Starts at 1.0. The first reset, taken after the value passes -1.5, sends it to 1.2 instead.
     * Example ticks: 1.0, 0.76, 0.52, ..., -1.40, -1.64, then 1.2.
     */
    private float rotationAngle = 1.0f;
    private final Throttle timer = Throttle.fromFrequency(30);

    RotatingOverlayEffect(RenderContext2 c) {
        super(c, 31, 18, DrawPhase.POST_DRAW);
    }

    private void updateMatrices() {
        // The multiply below uses the identity rotationMatrix, so after it viewMatrix holds only
        // the translation by -rotationAngle on x.
        MatrixUtils.identity(this.rotationMatrix);
        MatrixUtils.identity(this.viewMatrix);
        MatrixUtils.translation(new float[]{-this.rotationAngle, -0.0f, 0.0f}, this.translationMatrix);
        MatrixUtils.multiply(this.rotationMatrix, this.translationMatrix, this.viewMatrix);
        // Flipped and non-flipped orientations rotate by opposite quarter-turn angles and apply
        // the aspect correction on different axes. A zero aspect ratio makes the float division
        // produce infinity rather than throw.
        if (this.orientation.isFlipped()) {
            MatrixUtils.rotateZ(this.viewMatrix, this.rotationMatrix, -1.570795f);
            MatrixUtils.diagonal(new float[]{1f / this.glContext.getAspectRatio(), 2f, 1.0f}, this.viewMatrix);
        } else {
            MatrixUtils.rotateZ(this.viewMatrix, this.rotationMatrix, 1.570795f);
            MatrixUtils.diagonal(new float[]{1f, 2f / this.glContext.getAspectRatio(), 1.0f}, this.viewMatrix);
        }
        // Final overlay matrix: the rotated translation combined with the diagonal scale. It is
        // uploaded by onBindUniforms.
        MatrixUtils.multiply(this.rotationMatrix, this.viewMatrix, this.mvpMatrix);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void prepareProgram(boolean initScale) {
        super.prepareProgram(initScale);
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValue");
        this.textureHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "sTexture0");
        this.overlayMvpHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "uOverlayMVPMatrix");
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void draw(float[] mvpTransform, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] captureTransform, FloatBuffer texCoordBuffer, int texCoordsPerVertex, int texCoordStride) {
        onPreDraw();
        applyTransform(mvpTransform);
        RenderPass.begin(this.shaderProgram, this.modelMatrix, Orientation.defaultVertexBuffer, vertexStride, captureTransform, Orientation.defaultTexCoordBuffer, texCoordsPerVertex, texCoordStride);
        // Must come before onBindUniforms, which uploads mvpMatrix. Running it after begin keeps
        // all matrix work inside the open pass.
        updateMatrices();
        onBindUniforms();
        RenderPass.end(this.shaderProgram, Orientation.drawMode, Orientation.vertexCount);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void release() {
        super.release();
        // Deletes the overlay texture id after the base class has released its own resources.
        GlUtil.deleteTexture(this.overlayTextureId);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onPreDraw() {
        if (this.timer.tryTick()) {
            this.rotationAngle -= 0.24f;
            // Wraps only on or past -1.5. Float drift can change which tick crosses that limit.
            if (this.rotationAngle <= -1.5f) {
                this.rotationAngle = 1.2f;
            }
        }
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onBindUniforms() {
        // A constant 0.7 is uploaded on every draw. Unlike the other handles, cValue never changes
        // here.
        GlUtil.setUniform1f(this.cValueHandle, 0.7f);
        GlUtil.bindTexture(1, this.textureHandle, this.overlayTextureId, TextureParam.REPEAT);
        GlUtil.setUniformMatrix4fv(this.overlayMvpHandle, 1, false, this.mvpMatrix, 0);
    }
}
