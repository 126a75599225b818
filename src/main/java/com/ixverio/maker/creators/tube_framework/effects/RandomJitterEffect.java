/*
 * Drives a shader uniform named cValue with a random value that is replaced only when a Throttle
 * built with frequency 25 lets tryTick succeed. On each frame, draw picks the value in onPreDraw,
 * transforms and draws through RenderPass, and then uploads the value to the uniform location
 * found once in prepareProgram.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class RandomJitterEffect extends BaseEffect {

    private int cValueLocation;

    /**
     * The starting value 0.5 is uploaded on every draw until tryTick first succeeds, and it lies
     * outside the range that later picks use.
     */
    private float jitter = 0.5f;
    private final Throttle randomTimer = Throttle.fromFrequency(25);

    RandomJitterEffect(RenderContext2 renderContext) {
        super(renderContext, 33, 22, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepareProgram(boolean glesMode) {
        super.prepareProgram(glesMode);
        onLocateUniforms();
    }

    @Override
    public void draw(float[] modelMatrix, FloatBuffer vertexBuffer, int strideX, int offsetX,
            float[] textureMatrix, FloatBuffer textureBuffer, int offsetY, int strideY) {
        onPreDraw();
        applyTransform(modelMatrix);
        RenderPass.draw(shaderProgram, this.modelMatrix, vertexBuffer, offsetX, textureMatrix, textureBuffer, offsetY, strideY);
        onBindUniforms();
        RenderPass.finish(this.shaderProgram, Orientation.PRIMARY, Orientation.SECONDARY);
    }

    // Picks a new random jitter amount in [0.02, 0.10) at a throttled rate
    @Override
    protected void onPreDraw() {
        if (this.randomTimer.tryTick()) {
            this.jitter = (float) Math.random();
            // Example: if Math.random() returns 0.5, this gives 0.5 × 0.08 = 0.04, and adding 0.02
            // gives 0.06.
            this.jitter *= 0.08f;
            this.jitter += 0.02f;
        }
    }

    @Override
    protected void onBindUniforms() {
        GlUtil.setUniformFloat(cValueLocation, jitter);
    }

    @Override
    protected void onLocateUniforms() {
        this.cValueLocation = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "cValue");
    }
}
