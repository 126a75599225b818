/*
 * Post-draw effect that steps a counter through 0, 1 and 2 at the throttle's pace and passes it to
 * its shader as cValue while drawing the caller's geometry.
 */
package com.ixverio.maker.creators.tube_framework.effects;

import com.ixverio.maker.creators.tube_framework.render.GlUtil;
import com.ixverio.maker.creators.tube_framework.render.RenderContext2;
import com.ixverio.maker.creators.tube_framework.render2.Throttle;

import java.nio.FloatBuffer;

class CycleShaderPass extends BaseEffect  {
    /**
     * Always in the range 0..2, and uploaded as a float on each draw.
     */
    private int cycleFrame = 0;
    private final Throttle throttle = Throttle.fromFrequency(25);
    private int cValueHandle;

    CycleShaderPass(RenderContext2 renderContext) {
        super(renderContext, 6, 4, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepareProgram(boolean initRequired) {
        super.prepareProgram(initRequired);
        this.cValueHandle = GlUtil.getUniformLocation(this.shaderProgram.programHandle, "cValue");
    }

    @Override
    public void draw(
        float[] modelView,
        FloatBuffer rawVerts, int vertOffset, int vertStride,
        float[] texView,
        FloatBuffer rawUVs, int uvOffset, int uvStride
    ) {
        onPreDraw();
        applyTransform(modelView);

        RenderPass.prepareDraw(
            shaderProgram,
            modelMatrix,
            rawVerts, vertStride,
            texView,
            rawUVs, uvOffset, uvStride
        );
        // Set after prepareDraw and before finishDraw, so the value reaches the draw that follows.
        GlUtil.setUniform1f(cValueHandle, (float) cycleFrame);
        RenderPass.finishDraw(
            shaderProgram,
            Orientation.vertexCount, Orientation.coordsPerVertex
        );
    }

    @Override
    protected void onPreDraw() {
        if (throttle.tryTick()) {
            // Wraps with modulo 3, so 2 advances to 0.
            cycleFrame = (cycleFrame + 1) % 3;
        }
    }
}
