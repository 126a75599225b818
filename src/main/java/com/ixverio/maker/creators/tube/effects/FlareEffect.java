/*
 * Draws a flare image that slides across the frame as an overlay after the main draw. Each draw
 * call advances a horizontal offset on a 20-per-second timer, builds the matrix, feeds the
 * effect's own mesh rather than the caller's buffers, then uploads uniforms and draws the indexed
 * mesh. The overlay matrix is rebuilt from orientation and offset on every upload. loadProgram
 * must run first to fill the uniform locations and texture id.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;
import com.ixverio.maker.creators.tube.opengl.MatrixUtils;

import java.nio.FloatBuffer;

class FlareEffect extends Effect {

    private final float[] mvpMatrix3 = new float[16];
    private final float[] spareMatrix = new float[16];

    private int valueLocation;
    private int textureLocation;
    private int matrixLocation;

    private int textureId;
    private float offset = 0;
    private final FrameTimer timer = FrameTimer.ofFps(20);

    FlareEffect(final GlContext glContext) {
        super(glContext, 40, 29,
                DrawTiming.POST_DRAW);
    }

    /**
     * Writes into mvpMatrix3 through the alias overlay, as the base overlay matrix times a
     * translation. Portrait moves by (offset, -1) and landscape by (-offset, 1), so the slide runs
     * the other way in landscape.
     */
    private void updateMatrix() {
        final float[] matrix = new float[16];
        final float[] overlay = mvpMatrix3;
        final float[] translation = new float[16];

        glContext.computeOverlayMatrix(1.0f, orientation, matrix);
        if (!orientation.isLandscape()) {
            MatrixUtils.setTranslation(new float[]{offset, -1.0f, 0f}, translation);
        } else {
            MatrixUtils.setTranslation(new float[]{-offset, 1.0f, 0f}, translation);
        }
        MatrixUtils.multiply(matrix, translation, overlay);
    }

    @Override
    public void loadProgram(final boolean rotated) {
        super.loadProgram(rotated);
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
        matrixLocation = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");

        textureId = GlUtils.loadTexture(R.drawable.flare);
    }

    @Override
    public void draw(final float[] matrix,
                     final FloatBuffer position, int positionOffset, final int positionStride,
                     final float[] texture, final FloatBuffer textureMap,
                     final int textureOffset, final int textureStride) {
        beforeDraw();

        computeMvp(matrix);

        glContext.prepareDraw(
                program,
                mvpMatrix,
                mesh.vertices,
                positionStride, texture,
                mesh.texCoords,
                textureOffset,
                textureStride);

        applyUniforms();
        glContext.drawMesh(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void beforeDraw() {
        if (timer.isTimeToTick()) {
            // Move the offset forward, wrapping from 1.5 back to -1.5
            offset += 0.05f;
            // Starting from 0, offset passes 1.5 after about 30 ticks and jumps to -1.5, so a full
            // sweep takes about 60 ticks. Float rounding of 0.05 can shift that count by one.
            if (offset > 1.5f) {
                offset = -1.5f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        // Must come before the matrix upload below, or the previous frame's position would be
        // sent.
        updateMatrix();
        GlUtils.setUniform1f(valueLocation, 0.8f);
        GlUtils.bindTexture(1, textureLocation, textureId,
                GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix3, 0);
    }
}
