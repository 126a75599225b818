/*
 * Blinks a horror image over the frame after the main draw. draw advances a two-step phase on a
 * 25-per-second timer, builds the matrix and feeds the effect's own mesh. applyUniforms then
 * rebuilds the overlay matrix for the current orientation and uploads opacity, texture and matrix.
 * loadProgram must run before draw to fill the uniform locations and texture id. releaseProgram
 * frees the texture and zeroes the id.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.R;
import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;
import com.ixverio.maker.creators.tube.opengl.GlWrapMode;

import java.nio.FloatBuffer;

class HorrorEffect extends Effect {
    private final float[] mvpMatrix5 = new float[16];
    private final float[] phase4Matrix = new float[16];
    private final float[] unusedMatrix = new float[16];

    /**
     * Alternates between 0 and 1 so that alpha changes only on every second timer tick.
     */
    private int phase4 = 0;
    private int valueLocation;
    private int textureLocation;
    private int matrixLocation;

    private int textureId;
    private float alpha = 1.0f;
    private final FrameTimer timer = FrameTimer.ofFps(25);

    HorrorEffect(GlContext glContext) {
        super(glContext, 26, 18,
                DrawTiming.POST_DRAW);
    }

    @Override
    public void loadProgram(final boolean rotated) {
        super.loadProgram(rotated);
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.handle, "sTexture0");
        matrixLocation = GlUtils.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        textureId = GlUtils.loadTexture(R.drawable.horror);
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
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(textureId);
        textureId = 0;
    }

    @Override
    protected void beforeDraw() {
        if (timer.isTimeToTick()) {
            // Alpha flips only on every other tick
            if (phase4 == 0) {
                alpha = 1 - alpha;
                phase4 = 1;
            } else {
                phase4 = 0;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        // Recomputed on every frame so that a change of orientation takes effect at once.
        glContext.computeOverlayMatrix(1.0f, orientation, mvpMatrix5);
        GlUtils.setUniform1f(valueLocation, alpha);
        GlUtils.bindTexture(1, textureLocation, textureId,
                GlWrapMode.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix5, 0);
    }
}
