/*
 * Pre-draw effect that feeds its shader a random-walk value as cValue while drawing the caller's
 * geometry. The walk advances from onBindUniforms, not from draw, so it moves at most once per
 * draw, and only when the throttle allows.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class JitterPass extends BaseEffect {

    private final Throttle throttle = Throttle.fromFrequency(60);
    private int cValueHandle;
    /**
     * Kept within -0.1..0.1 by clamping, and starts at the lower bound.
     */
    private float jitter = -0.1f;

    JitterPass(RenderContext2 renderContext) {
        super(renderContext, 13, 11, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        this.onLocateUniforms();
    }

    @Override
    public void draw(
        float[] mvpMatrix,
        FloatBuffer vertices, int vertexOffset, int vertexStride,
        float[] textureMatrix,
        FloatBuffer textureVertices,
        int textureOffset, int textureStride

    ) {
        applyTransform(mvpMatrix);
        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            vertices, vertexStride,
            textureMatrix,
            textureVertices, textureOffset, textureStride
        );

        onBindUniforms();
        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }

    @Override
    protected void onPreDraw() {
        if (throttle.tryTick()) {
            // Each step is uniform in [-0.05, 0.05). Starting from -0.1 with a random draw of 0.9,
            // (4.5 - 2.5) / 50 = 0.04, which gives -0.06.
            jitter += (Math.random() * 5 - 2.5) / 50;
            // Clamping rather than reflecting means the value can sit at a bound for several ticks
            // in a row.
            if (jitter > 0.1f) {
                jitter = 0.1f;
            }
            if (jitter < -0.1f) {
                jitter = -0.1f;
            }
        }
    }

    @Override
    protected void onBindUniforms() {
        onPreDraw();
        GlUtil.setUniform1f(cValueHandle, jitter);
    }

    @Override
    protected void onLocateUniforms() {
        cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "cValue");
    }
}
