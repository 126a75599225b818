/*
 * Draws the caller's geometry through the base transform after a throttled scale update, and sets
 * no uniforms of its own.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

/**
 * Pre-draw pass that alternates scaleY and scaleZ (the x and y scale) between 1 and 1.6 on each
 * throttle tick.
 */
class ScalePulsePass extends BaseEffect {

    private final Throttle throttle = Throttle.fromFrequency(10);
    private float scale = 1f;

    ScalePulsePass(RenderContext2 renderContext) {
        super(renderContext, 29, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(
        float[] mvpMatrix,
        FloatBuffer vertices, int vertsOffset, int vertStride,
        float[] texMatrix,
        FloatBuffer textureVerts, int textureOffset, int textureStride
    ) {
        // Runs before applyTransform, so a scale changed on this tick is already set when the
        // transform is applied.
        onPreDraw();
        applyTransform(mvpMatrix);

        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            vertices, vertStride,
            texMatrix,
            textureVerts, textureOffset, textureStride
        );

        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }

    @Override
    protected void onPreDraw() {
        if (throttle.tryTick()) {
            // The exact float comparison holds because scale is only ever assigned the literals 1f
            // and 1.6f.
            if (scale == 1f) {
                scale = 1.6f;
            } else if (scale == 1.6f) {
                scale = 1f;
            } else {
                // Any other value restarts the cycle at 1.
                scale = 1f;
            }

            // Both scales are written only on a tick and stay untouched between ticks.
            scaleY = scaleZ = scale;
        }
    }
}
