/*
 * Varies a shader uniform named cValue with a random value on every other frame. loadProgram
 * compiles the program and then looks up the uniform handle. Each draw picks or keeps the value,
 * builds the MVP, runs the context draw, uploads the uniform and issues the indexed draw.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;

class RandomFlicker extends Effect {
    /**
     * Uniform location for cValue; it is valid only after loadProgram has run.
     */
    private int cValueHandle;
    private float randomValue = 0;
    private int phase2 = 0;

    RandomFlicker(GlContext glContext) {
        super(glContext, 30, 21, DrawTiming.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);
        // Runs after super.loadProgram because the lookup needs program.handle.
        onCreated();
    }

    @Override
    public void draw(float[] mvp, FloatBuffer source, int srcTarget, int srcTexture, float[] renderMvp, FloatBuffer target, int dstTarget, int dstTexture) {
        beforeDraw();
        this.computeMvp(mvp);
        this.glContext.draw(program, mvpMatrix, source, srcTexture, renderMvp, target, dstTarget, dstTexture);
        // The uniform is uploaded after the context draw and just before the indexed draw that
        // uses it.
        this.applyUniforms();
        this.glContext.drawIndexed(this.program, this.mesh.indexCount, this.mesh.indices);
    }

    // Picks a new random value in [0.2, 0.8) on every other frame.
    @Override
    protected void beforeDraw() {
        if (this.phase2 == 0) {
            this.randomValue = (float)Math.random();
            // Example: Math.random returns 0.25, and 0.25 * 0.6 + 0.2 gives 0.35.
            this.randomValue = this.randomValue * 0.6f + 0.2f;
            // Toggling phase keeps each value for two consecutive draws.
            this.phase2 = 1;
        } else {
            this.phase2 = 0;
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtils.setUniformFloat(this.cValueHandle, this.randomValue);
    }

    @Override
    protected void onCreated() {
        this.cValueHandle = GlUtils.getUniformLocation(this.program.handle, "cValue");
    }
}
