/*
 * Drives a shader uniform named cValue with a sawtooth value that steps up from 1.0 toward 5.0 and
 * then restarts at 1.0. Changes are rate-limited by a throttle built at frequency 30. Each draw
 * follows the same order: advance the value, apply the transform, begin the pass with the caller's
 * buffers, upload the uniform, then end the pass. The uniform handle is looked up once the base
 * class has built the program in prepareProgram.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class CycleValueEffect extends BaseEffect {
    private int cValueHandle;
    /**
     * Starts at 6.0, which is not below 5.0, so the first accepted tick resets the value to 1.0
     * rather than incrementing it.
     */
    private float cycleValue = 6.0f;
    private final Throttle timer = Throttle.fromFrequency(30);

    CycleValueEffect(RenderContext2 c) {
        super(c, 11, 9, DrawPhase.PRE_DRAW);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void prepareProgram(boolean initScale) {
        super.prepareProgram(initScale);
        // Must run after super.prepareProgram, because the lookup reads shaderProgram.programId,
        // which the base preparation is expected to provide.
        onLocateUniforms();
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void draw(float[] mvpTransform, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] captureTransform, FloatBuffer texCoordBuffer, int texCoordsPerVertex, int texCoordStride) {
        onPreDraw();
        applyTransform(mvpTransform);
        RenderPass.begin(this.shaderProgram, this.modelMatrix, vertexBuffer, vertexStride, captureTransform, texCoordBuffer, texCoordsPerVertex, texCoordStride);
        onBindUniforms();
        RenderPass.end(this.shaderProgram, Orientation.drawMode, Orientation.vertexCount);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onPreDraw() {
        if (this.timer.tryTick()) {
            // Example: starting from 1.0, each accepted tick adds 0.2, giving 1.2, 1.4 and so on,
            // for about 20 steps until the value reaches 5.0. The next tick then drops it back to
            // 1.0. Float accumulation can shift the exact turning point by one step.
            if (this.cycleValue < 5.0d) {
                this.cycleValue += 0.2f;
            } else {
                this.cycleValue = 1.0f;
            }
        }
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onBindUniforms() {
        GlUtil.setUniform1f(this.cValueHandle, this.cycleValue);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onLocateUniforms() {
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValue");
    }
}
