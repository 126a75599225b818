/*
 * Draws the frame with a cValue uniform that gets a fresh random value on every draw call, with no
 * timer.
 */
package com.ixverio.maker.creators.tube.effects;

import com.ixverio.maker.creators.tube.opengl.GlContext;
import com.ixverio.maker.creators.tube.opengl.GlUtils;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomJitterFilter extends Effect {

    private int handleNoise;

    RandomJitterFilter(GlContext targetGl) {
        super(targetGl, 12, 10, DrawTiming.PRE_DRAW);
    }

    /**
     * nextInt(50) gives 0 to 49, so the result is 0.00 to 0.49 in steps of 0.01; a new Random is
     * created on each call.
     */
    private float nextJitter() {
        Random random = new Random();
        return (float) random.nextInt(50) / 100;
    }

    @Override
    public void loadProgram(boolean flip) {
        super.loadProgram(flip);
        handleNoise = GlUtils.getUniformLocation(program.handle, "cValue");
    }

    @Override
    public void draw(float[] projMatrix, FloatBuffer clipRect, int posDataLength, int width, float[] uLight, FloatBuffer texCoors, int texCoRatio, int texObjId) {
        computeMvp(projMatrix);

        glContext.prepareDraw(program, mvpMatrix,
                clipRect, width,
                uLight, texCoors, texCoRatio, texObjId);

        // The value is sent after prepareDraw, so it applies to this draw.
        GlUtils.setUniform(handleNoise, nextJitter());

        glContext.finishDraw(program, mesh.indexCount, mesh.indices);
    }
}
