/*
 * Draws the frame, after the main pass (POST_DRAW), with a cValue uniform that steps through 0, 1
 * and 2, advancing once per tick of a 25 fps FrameTimer.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class StepCycleFilter extends Effect {

    private int handleCycleStep;
    private int cycleStep = 0;

    private final FrameTimer cycleTimer;

    StepCycleFilter(GlContext targetGl) {
        super(targetGl, 6, 4, DrawTiming.POST_DRAW);

        cycleTimer = FrameTimer.ofFps(25);

        cycleStep = 0;
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);
        handleCycleStep = GlUtils.getUniformLocation(program.handle, "cValue");
    }

    @Override
    public void draw(float[] projMatrix, FloatBuffer clipRect, int posDataLength, int width, float[] uLight, FloatBuffer texCoors, int texCoRatio, int texObjId) {
        // This runs before the uniform is set, so a tick advances the step within the same frame.
        beforeDraw();

        computeMvp(projMatrix);

        glContext.prepareDraw(program, mvpMatrix,
                clipRect, width,
                uLight, texCoors, texCoRatio, texObjId);

        GlUtils.setUniform(handleCycleStep, (float) cycleStep);

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void beforeDraw() {
        if (cycleTimer.isTimeToTick()) {
            // The step wraps with modulo 3: from 0, ticks give 1, 2, 0, 1 and so on, and it never
            // reaches 3.
            cycleStep = (cycleStep + 1) % 3;
        }
    }
}
