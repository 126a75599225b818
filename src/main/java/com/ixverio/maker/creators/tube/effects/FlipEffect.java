/*
 * Makes the whole frame switch between two states before the main draw, using a 0/1 uniform that
 * toggles on a 25-per-second timer. draw advances the toggle, builds the matrix, passes the
 * caller's position and texture buffers through unchanged, then sets uniforms and draws the
 * indexed mesh. onCreated looks up the uniform locations, and loadProgram calls it right after the
 * program is built.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class FlipEffect extends Effect {
    private float value = 0;
    private final FrameTimer timer = FrameTimer.ofFps(25);

    private int valueLocation;
    private int orientationLocation;

    FlipEffect(GlContext glContext) {
        super(glContext,
                39,
                28,
                DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(final boolean rotated) {
        super.loadProgram(rotated);
        // Must follow super.loadProgram, since onCreated reads program.handle.
        onCreated();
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
            // Toggle between 0 and 1
            value = 1 - value;
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform1f(valueLocation, value);
        // cOrientation is 1 in portrait and 0 in landscape, so the shader is told the current
        // orientation on every frame.
        if (!orientation.isLandscape()) {
            GlUtils.setUniform1i(orientationLocation, 1);
        } else {
            GlUtils.setUniform1i(orientationLocation, 0);
        }
    }

    @Override
    protected void onCreated() {
        valueLocation = GlUtils.getUniformLocation(program.handle, "cValue");
        orientationLocation = GlUtils.getUniformLocation(program.handle, "cOrientation");
    }
}
