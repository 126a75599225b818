package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class FlickerEffect extends Effect {

    private float value = 0f;
    private final FrameTimer timer = FrameTimer.ofFps(20);
    private int valueHandle;

    FlickerEffect(GlContext glContext) {
        super(glContext, 38, 27, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        // The handle lookup needs program.programId, so it runs only after the base program is
        // loaded, and every reload refreshes it.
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
        if (timer.isTimeToTick()) {
            // Each tick toggles 0 to 1 or 1 to 0; frames between ticks keep the last value.
            value = 1f - value;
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
