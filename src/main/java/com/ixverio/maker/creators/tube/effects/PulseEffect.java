package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class PulseEffect extends Effect {

    /**
     * Starts at 6, so frames before the first reset tick see 6, 6.1, 6.2 and so on.
     */
    private float value = 6f;
    private final FrameTimer stepTimer = FrameTimer.ofFps(30);
    private final FrameTimer resetTimer = FrameTimer.ofFps(1);

    private int valueHandle;

    PulseEffect(GlContext glContext) {
        super(glContext, 11, 9, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        onCreated();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexCount,
                     float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride, int texCoordCount) {
        beforeDraw();
        computeMvp(mvpMatrix);
        glContext.bindVertices(program, this.mvpMatrix, vertexBuffer, vertexCount, texMatrix,
                texCoordBuffer, texCoordStride, texCoordCount);
        applyUniforms();
        glContext.drawElements(program, mesh.indices, mesh.indexCount);
    }

    @Override
    protected void beforeDraw() {
        if (stepTimer.isTimeToTick()) {
            value += 0.1f;
        }
        // This check comes after the step, so when both timers tick in the same frame the value
        // ends at 1. After k step ticks since a reset, the value is 1 + 0.1k; for example, 1.5
        // after five.
        if (resetTimer.isTimeToTick()) {
            value = 1f;
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniformFloat(valueHandle, value);
    }

    @Override
    protected void onCreated() {
        valueHandle = GlUtils.getUniformLocation(program.programId, "cValue");
    }
}
