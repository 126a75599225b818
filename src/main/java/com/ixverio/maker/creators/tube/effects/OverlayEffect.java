package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

import java.nio.FloatBuffer;

class OverlayEffect extends Effect {

    private int overlayMvpHandle;
    private int overlayMvpHandle2;

    /**
     * Shared output of buildRotatedMatrix for both overlays, so each result must be uploaded
     * before the next build overwrites it.
     */
    private final float[] overlayMatrix = new float[16];

    OverlayEffect(GlContext glContext) {
        super(glContext, 25, 19, DrawTiming.PRE_DRAW);
        scale = 1.35f;
    }

    private void applyOverlayMatrices(float[] texMatrix) {
        // first overlay
        buildRotatedMatrix(texMatrix, -0.15f);
        GlUtils.setUniformMatrix4(overlayMvpHandle, 1, false, overlayMatrix, 0);

        // second overlay
        buildRotatedMatrix(texMatrix, -0.3f);
        GlUtils.setUniformMatrix4(overlayMvpHandle2, 1, false, overlayMatrix, 0);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        onCreated();
    }

    protected void buildRotatedMatrix(float[] initialMatrix, float angle) {
        // Rotate about (0.5, 0.5) in texture space:
        // M = T(0.5, 0.5) . R . T(-0.5, -0.5)

        MatrixUtils.copy(initialMatrix, overlayMatrix);
        // Every multiply writes into overlayMatrix, so its current value is first copied here.
        // That way no multiply reads from the same array it is writing.
        float[] tempMatrix = new float[16];
        float[] translationMatrix = new float[16];

        // 1) translate to the centre of the [0, 1] texture space
        MatrixUtils.setTranslation(new float[]{0.5f, 0.5f, 0.0f}, translationMatrix);
        MatrixUtils.copy(overlayMatrix, tempMatrix);
        MatrixUtils.multiply(tempMatrix, translationMatrix, overlayMatrix);

        // 2) build rotation matrix
        float[] rotationMatrix = new float[16];
        MatrixUtils.setRotationZ(angle, rotationMatrix);
        MatrixUtils.copy(overlayMatrix, tempMatrix);
        MatrixUtils.multiply(tempMatrix, rotationMatrix, overlayMatrix);

        // 3) translate back
        MatrixUtils.setTranslation(new float[] {-0.5f, -0.5f, 0.0f}, translationMatrix);
        MatrixUtils.copy(overlayMatrix, tempMatrix);
        MatrixUtils.multiply(tempMatrix, translationMatrix, overlayMatrix);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride, int texCoordCount) {
        // Grows without bound by 0.1 per draw, so the spin speed follows the frame rate; after 10
        // draws rotation is 1.0 higher.
        rotation += 0.1f;
        computeMvp(mvpMatrix);
        // Binds mesh.vertices and mesh.texCoords instead of the buffers passed in; only the
        // counts, the stride and the texture matrix come from the caller.
        glContext.bindVertices(program, this.mvpMatrix, mesh.vertices, vertexCount, texMatrix,
                mesh.texCoords, texCoordStride, texCoordCount);
        applyOverlayMatrices(texMatrix);
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }

    @Override
    protected void onCreated() {
        overlayMvpHandle = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        overlayMvpHandle2 = GlUtils.getUniformLocation(program.programId, "uOverlayMVPMatrix2");
    }
}
