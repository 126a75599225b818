/*
 * Draws the caller's mesh with a shader whose cValue uniform holds either 0 or 1, toggling it only
 * on frames where the throttle's tryTick succeeds. prepareProgram must run before draw so the
 * uniform location belongs to the current program. Each draw then updates the value, sets up the
 * mesh, uploads the uniform and issues the indexed draw.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

/**
 * Toggles the cValue uniform between 0 and 1 whenever the throttle fires.
 */
class FlipValueEffect extends BaseEffect {
    private int cValueLocation;

    /**
     * Starts at 0, and the flip 1 - cValue keeps it in {0, 1}: 0 becomes 1 and 1 becomes 0.
     */
    private float cValue = 0f;

    private final Throttle flipper = Throttle.fromFrequency(20);

    FlipValueEffect(RenderContext2 context) {
        super(context, 28, 20, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepareProgram(boolean sendTimes) {
        super.prepareProgram(sendTimes);
        // Uniform lookup waits until super.prepareProgram has run, since it reads
        // shaderProgram.programId.
        onLocateUniforms();
    }

    @Override
    public void draw(float[] transformMatrix,
                     FloatBuffer vertexData,
                     int coordsPerVertex, int vertexStride,
                     float[] textureMatrix,
                     FloatBuffer textureData,
                     int coordsPerTexture, int textureStride) {
        // The toggle runs before the uniform upload below so the new value reaches this same draw.
        onPreDraw();

        applyTransform(transformMatrix);

        glContext.setupMesh(shaderProgram,
                modelMatrix,
                vertexData,
                vertexStride,
                textureMatrix,
                textureData,
                coordsPerTexture,
                textureStride);

        onBindUniforms();

        glContext.drawElements(shaderProgram, geometry.indexCount, geometry.indexBuffer);
    }

    @Override
    protected void onPreDraw() {
        if (flipper.tryTick()) {
            cValue = 1f - cValue;
        }
    }

    @Override
    protected void onBindUniforms() {
        GlUtil.setFloat(cValueLocation, cValue);
    }

    @Override
    protected void onLocateUniforms() {
        cValueLocation = GlUtil.findLocation(shaderProgram.programId, "cValue");
    }
}
