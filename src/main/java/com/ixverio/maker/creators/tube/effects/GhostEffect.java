/*
 * Overlays a ghost image with flickering opacity after the main draw. Every draw call picks a new
 * random alpha, builds the matrix, and feeds the effect's own mesh. It then writes the
 * orientation-based overlay matrix into mvpMatrix4 and uploads alpha, texture and matrix before
 * the indexed draw. No timer is used, so the flicker follows the draw rate. releaseProgram frees
 * the texture that loadProgram loaded.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;

class GhostEffect extends Effect {

    private final float[] mvpMatrix4 = new float[16];
    private final float[] scratchMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];

    private int valueLocation;
    private int textureLocation;
    private int matrixLocation;

    private int textureId;
    private float alpha = 1.0f;

    GhostEffect(final GlContext glContext) {
        super(glContext, 27, 18,
                DrawTiming.POST_DRAW);
    }

    @Override
    public void loadProgram(final boolean rotated) {
        super.loadProgram(rotated);
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
        matrixLocation = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        textureId = GlUtils.loadTexture(R.drawable.ghost);
    }

    @Override
    public void draw(final float[] matrix,
                     final FloatBuffer position, int positionOffset, final int positionStride,
                     final float[] texture, final FloatBuffer textureMap,
                     final int textureOffset, final int textureStride) {
        // Random alpha in [0.2, 0.7) for every frame
        alpha = (float) Math.random();
        // Math.random gives a value in [0,1), which is scaled by 0.5 and shifted by 0.2; for
        // example, 0.6 becomes 0.5.
        alpha = 0.2f + alpha * 0.5f;

        computeMvp(matrix);

        glContext.prepareDraw(
                program,
                mvpMatrix,
                mesh.vertices,
                positionStride, texture,
                mesh.texCoords,
                textureOffset,
                textureStride);

        // Has to run before applyUniforms, which uploads mvpMatrix4 as it stands.
        glContext.computeOverlayMatrix(1.0f, orientation, mvpMatrix4);

        applyUniforms();
        glContext.drawMesh(program, mesh.indexCount, mesh.indices);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(textureId);
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(valueLocation, alpha);
        // Samples the overlay from texture unit 1 with edge clamping.
        GlUtils.bindTexture(1, textureLocation, textureId,
                GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix4, 0);
    }
}
