/*
 * Feeds a shader uniform named cValue with a random level that is redrawn on alternating draws.
 * draw calls onPreDraw to update the level, applies the transform, opens the pass with the
 * caller's buffers, uploads cValue, then ends the pass. The only state is the current level and a
 * two-value phase flag.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;

import java.nio.FloatBuffer;

class RandomToggleEffect extends BaseEffect {
    private int cValueHandle;
    /**
     * Never uploaded as 0.0, because the very first draw finds phase at 0 and replaces the value
     * before binding.
     */
    private float value = 0.0f;
    /**
     * Alternates between 0 and 1, so each random value is uploaded on two consecutive draws.
     */
    private int phase = 0;

    RandomToggleEffect(RenderContext2 c) {
        super(c, 30, 21, DrawPhase.PRE_DRAW);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    public void prepareProgram(boolean initScale) {
        super.prepareProgram(initScale);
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

    // A new random value in [0.2, 0.8) on every other frame.
    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onPreDraw() {
        if (this.phase == 0) {
            float f = (float) Math.random();
            // Example: Math.random() returns 0.5, so 0.6 × 0.5 + 0.2 = 0.5. The value 0 maps to
            // 0.2, and values approaching 1 map to just under 0.8.
            this.value = (0.6f * f) + 0.2f;
            this.phase = 1;
            return;
        }
        this.phase = 0;
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onBindUniforms() {
        GlUtil.setUniform1f(this.cValueHandle, this.value);
    }

    @Override // com.ixverio.maker.creators.tube_framework.effects.BaseEffect
    protected void onLocateUniforms() {
        // Looked up after super.prepareProgram, which supplies programId.
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programId, "cValue");
    }
}
