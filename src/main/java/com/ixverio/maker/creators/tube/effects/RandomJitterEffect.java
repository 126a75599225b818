/*
 * Feeds a uniform named cValue into a shader pass. The value is replaced by a random number
 * between 0.02 and just under 0.1 whenever a 25 fps timer ticks, and held steady between ticks.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.filters.FrameTimer;
import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class RandomJitterEffect extends Effect {
    private int cLocation;
    /**
     * Used as-is until the timer first ticks, so the earliest frames get 0.5, well outside the
     * later range.
     */
    private float jitter = 0.5f;
    private final FrameTimer chance = FrameTimer.ofFps(25);

    RandomJitterEffect(GlContext glContext) {
        super(glContext, 33, 22, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean assets) {
        super.loadProgram(assets);
        // The uniform lookup needs the program handle that super.loadProgram sets up, so it must
        // follow that call.
        onCreated();
    }

    @Override
    public void draw(float[] mtx, FloatBuffer pos, int offset, int count,
                     float[] texs, FloatBuffer texPos, int texOffset, int texCount) {
        beforeDraw();
        computeMvp(mtx);

        glContext.draw(program, mvpMatrix, pos, count, texs, texPos, texOffset, texCount);
        // Uploaded between the two draw calls so that drawArrays renders with this frame's jitter
        // value.
        applyUniforms();
        glContext.drawArrays(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void beforeDraw() {
        if (chance.isTimeToTick()) {
            jitter = (float) Math.random();
            jitter = jitter * 0.08f + 0.02f; // from 0.02 to 0.1
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniform(cLocation, jitter);
    }

    @Override
    protected void onCreated() {
        cLocation = GlUtils.getUniformLocation(program.handle, "cValue");
    }
}
