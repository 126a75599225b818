/*
 * Shakes the frame side to side before the main draw by sending a clamped random-walk value to the
 * shader as cValue. Unlike the other effects, draw does not call beforeDraw first. The walk
 * advances inside applyUniforms, after the matrix is built and the caller's buffers are bound, and
 * a 60-per-second timer limits it.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class WobbleEffect extends Effect {
    private float jitter = -0.1f;
    private int valueLocation;
    private final FrameTimer timer = FrameTimer.ofFps(60);

    WobbleEffect(GlContext glContext) {
        super(glContext,
                13, 11,
                DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(final boolean rotated) {
        super.loadProgram(rotated);
        onCreated();
    }

    @Override
    public void draw(final float[] matrix,
                     final FloatBuffer position, int positionOffset, final int positionStride,
                     final float[] texture, final FloatBuffer textureMap,
                     final int textureOffset, final int textureStride) {
        computeMvp(matrix);

        glContext.prepareDraw(
                program,
                mvpMatrix,
                position,
                positionStride,
                texture,
                textureMap, textureOffset,
                textureStride);

        applyUniforms();
        glContext.drawMesh(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void beforeDraw() {
        if (timer.isTimeToTick()) {
            // Jitter the jitter back and forth (or rather, side to side)
            jitter += (Math.random() * 5.0 - 2.5) / 50.0;
            // Each step adds (random*5 - 2.5)/50, which lies in [-0.05, 0.05). For example, 0.08
            // plus the step from a random value of 0.9 gives 0.12, which is clamped to 0.1. The
            // compound assignment narrows the double sum back to float.
            if (jitter > 0.1f) jitter = 0.1f;
            if (jitter < -0.1f) jitter = -0.1f;
        }
    }

    @Override
    protected void applyUniforms() {
        beforeDraw();
        GlUtils.setUniform1f(valueLocation, jitter);
    }

    @Override
    protected void onCreated() {
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
