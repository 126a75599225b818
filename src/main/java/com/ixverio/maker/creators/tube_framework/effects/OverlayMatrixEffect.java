/*
 * Draws the default full-screen quad through a shader that takes two extra matrices,
 * uOverlayMVPMatrix and uOverlayMVPMatrix2. Each is the capture transform rotated about the point
 * (0.5, 0.5), by -0.15 and -0.3 respectively. Both matrices are built in a shared scratch array,
 * so each is uploaded immediately after it is computed. Every draw also increases the inherited
 * rotation by 0.1, and the constructor widens scaleX to 1.35.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.MatrixUtils;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class OverlayMatrixEffect extends BaseEffect {
    private int overlayMatrixHandle1;
    private int overlayMatrixHandle2;
    /**
     * Shared scratch result of rotateAround. Each call overwrites it, so any consumer must use it
     * before the next call.
     */
    private final float[] matrix = new float[16];

    OverlayMatrixEffect(RenderContext2 c) {
        super(c, 25, 19, DrawPhase.PRE_DRAW);
        this.scaleX = 1.35f;
    }

    private void applyOffsets(float[] captureTransform) {
        rotateAround(captureTransform, -0.15f);
        // Upload before the second rotateAround, because that call replaces the contents of
        // matrix.
        GlUtil.setUniformMatrix4fv(this.overlayMatrixHandle1, 1, false, this.matrix, 0);
        rotateAround(captureTransform, -0.3f);
        GlUtil.setUniformMatrix4fv(this.overlayMatrixHandle2, 1, false, this.matrix, 0);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void prepareProgram(boolean initScale) {
        super.prepareProgram(initScale);
        onLocateUniforms();
    }

    // Rotates a copy of the transform by the given angle around the point (0.5, 0.5).
    protected void rotateAround(float[] captureTransform, float angle) {
        // Works as a composition on a copy of the capture transform: multiply by a translation of
        // (0.5, 0.5), then by the Z rotation, then by a translation of (-0.5, -0.5). This moves
        // the pivot of the rotation from the origin to the centre (0.5, 0.5). The input array
        // itself is only read.
        MatrixUtils.copy(captureTransform, this.matrix);
        float[] mMatrix = new float[16];
        float[] temp = new float[16];
        MatrixUtils.translation(new float[]{0.5f, 0.5f, 0.0f}, temp);
        MatrixUtils.copy(this.matrix, mMatrix);
        MatrixUtils.multiply(this.matrix, temp, this.matrix);
        float[] rotationMatrix = new float[16];
        MatrixUtils.rotationZ(angle, rotationMatrix);
        MatrixUtils.copy(this.matrix, mMatrix);
        MatrixUtils.multiply(mMatrix, rotationMatrix, this.matrix);
        MatrixUtils.translation(new float[]{-0.5f, -0.5f, 0.0f}, temp);
        MatrixUtils.copy(this.matrix, mMatrix);
        MatrixUtils.multiply(this.matrix, temp, this.matrix);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void draw(float[] mvpTransform, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] captureTransform, FloatBuffer texCoordBuffer, int texCoordsPerVertex, int texCoordStride) {
        // Increases by 0.1 on every draw call, not on a throttle, so the spin speed follows the
        // frame rate.
        this.rotation += 0.1f;
        applyTransform(mvpTransform);
        // Uses Orientation's default vertex and texture-coordinate buffers instead of the
        // caller's, while still passing the caller's strides and counts.
        RenderPass.begin(this.shaderProgram, this.modelMatrix, Orientation.defaultVertexBuffer, vertexStride, captureTransform, Orientation.defaultTexCoordBuffer, texCoordsPerVertex, texCoordStride);
        // Runs after begin, so both overlay matrices are uploaded inside the open pass.
        applyOffsets(captureTransform);
        RenderPass.end(this.shaderProgram, Orientation.drawMode, Orientation.vertexCount);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onLocateUniforms() {
        this.overlayMatrixHandle1 = GlUtil.getUniformLocation(this.shaderProgram.programId, "uOverlayMVPMatrix");
        this.overlayMatrixHandle2 = GlUtil.getUniformLocation(this.shaderProgram.programId, "uOverlayMVPMatrix2");
    }
}
